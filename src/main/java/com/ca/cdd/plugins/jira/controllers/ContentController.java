package com.ca.cdd.plugins.jira.controllers;

import com.ca.cdd.plugins.jira.services.ContentService;
import com.ca.cdd.plugins.jira.services.impl.ContentServiceImpl;
import com.ca.rp.plugins.dto.model.ExternalContentSourceInput;
import com.ca.rp.plugins.dto.model.ExternalContentSourceResponse;

import javax.ws.rs.Consumes;
import javax.ws.rs.POST;
import javax.ws.rs.Path;
import javax.ws.rs.Produces;
import javax.ws.rs.QueryParam;
import javax.ws.rs.core.MediaType;

import org.apache.commons.lang3.StringUtils;

@Path("content-source")
public class ContentController {

    /**
     * A single static service instance is shared by all content requests.
     */
    private static final ContentService contentService = new ContentServiceImpl();

    /**
     * API for fetching external contents for a JIRA instance.
     * 
     * @param embed
     *            values can be either parent-content-items or null. If value is
     *            parent-content-items then ExternalParentContent will be
     *            returned along with ExternalContentItems for requested content
     *            items.
     * @param externalContentSourceInput
     *            input for content sys
     * @return response
     * @throws Exception
     *             Exception
     */
    @POST
    @Path("contents")
    @Consumes({
            MediaType.APPLICATION_JSON
    })
    @Produces(MediaType.APPLICATION_JSON)
    public ExternalContentSourceResponse getContent(@QueryParam(value = "embed") String embed,
            ExternalContentSourceInput externalContentSourceInput)
            throws Exception {
        // Only a non-blank embed equal to "parent-content-items", ignoring case, turns parent
        // fetching on. Null, empty or any other value leaves it off, and the request still
        // succeeds.
        boolean fetchParents = StringUtils.isNotBlank(embed) && embed.equalsIgnoreCase("parent-content-items");
        return contentService.getContentItems(externalContentSourceInput, fetchParents);
    }

    /**
     * API to get content items with parents.
     * 
     * @param externalContentSourceInput
     *            ExternalContentSourceInput object
     * @return External Content event response
     * @throws Exception
     *             Exception.
     */
    @POST
    @Path("contents/parents")
    @Consumes({
            MediaType.APPLICATION_JSON
    })
    @Produces(MediaType.APPLICATION_JSON)
    public ExternalContentSourceResponse getContentWithParents(ExternalContentSourceInput externalContentSourceInput)
            throws Exception {
        // This path always includes parents, because it takes no embed parameter.
        return contentService.getContentWithParents(externalContentSourceInput);
    }
}
