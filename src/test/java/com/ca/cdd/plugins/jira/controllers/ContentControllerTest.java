/*
 * Tests ContentController's paged content retrieval by replaying the host's loop: each call gets
 * the execution context returned by the previous one, until a FINISHED status arrives. The summary
 * helper reduces each response to its status and the ids of its content items and parent content
 * items, so a whole run is compared as one list of strings. The cases cover a single page, paging
 * with parent chains, an explicit item list with ancestors, and a missing query.
 */
package com.ca.cdd.plugins.jira.controllers;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.fail;

import com.ca.rp.plugins.dto.model.ExternalContent;
import com.ca.rp.plugins.dto.model.ExternalContentSourceInput;
import com.ca.rp.plugins.dto.model.ExternalContentSourceResponse;

import java.time.Instant;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;

class ContentControllerTest extends StandInSupport {

    /**
     * Content source properties whose query selects the DEMO project, spliced into each posted
     * body.
     */
    private static final String DEMO = "'contentSourceProperties': {'query': 'project = DEMO'}";

    private final ContentController controller = new ContentController();

    /**
     * Lets a test pass either controller method as the step the host posts, with checked
     * exceptions allowed.
     */
    interface Call {
        ExternalContentSourceResponse post(ExternalContentSourceInput input) throws Exception;
    }

    /** Plays the host: posts the body until FINISHED, each time with the execution context last returned. */
    private List<ExternalContentSourceResponse> host(String members, Call call) throws Exception {
        List<ExternalContentSourceResponse> calls = new ArrayList<>();
        // The first call starts with an empty context, as on a new run.
        Map<String, String> context = Map.of();
        // Twelve calls bound the loop, so a controller that never reports FINISHED fails the test
        // instead of hanging.
        while (calls.size() < 12) {
            // A fresh input is built for every call, so only the context carries state from one
            // call to the next.
            ExternalContentSourceInput input = body(ExternalContentSourceInput.class, members);
            input.setExecutionContext(context);
            ExternalContentSourceResponse response = call.post(input);
            calls.add(response);
            if ("FINISHED".equals(response.getStatus())) {
                return calls;
            }
            context = response.getExecutionContext();
        }
        return fail("not FINISHED after 12 calls");
    }

    private static List<String> ids(List<ExternalContent> items) {
        // A null item list counts as empty, so a response without items summarizes as [].
        return items == null ? List.of() : items.stream().map(ExternalContent::getId).toList();
    }

    /** Status, then the ids of the content items and of the parent content items of each call. */
    private static List<String> summary(List<ExternalContentSourceResponse> calls) {
        return calls.stream().map(r -> r.getStatus() + " " + ids(r.getContentItems()) + " " + ids(r.getParentContentItems())).toList();
    }

    /**
     * Joins the fields of one content item with |. String.join prints null members as null, and
     * the Jira base url is replaced by <jira> so the expectations do not depend on the server's
     * address.
     */
    private String row(ExternalContent c) {
        return String.join("|", c.getId(), c.getExternalId(), c.getContent(), String.valueOf(c.getType()), c.getDisplayType(),
                c.getStatus(), c.getParentId(), c.getHierarchyPath(), String.valueOf(c.getAcceptanceDate()),
                c.getUrl().replace(jira.url(), "<jira>"));
    }

    @Test
    void contentsAnswerAPageOfIssuesThenCompleted() throws Exception {
        List<ExternalContentSourceResponse> calls = host(DEMO, in -> controller.getContent(null, in));

        // With the default page size, all six matching issues come back in one RUNNING call, and
        // the next call is FINISHED with no items.
        assertEquals(List.of("RUNNING [DEMO-1, DEMO-2, DEMO-3, DEMO-4, DEMO-5, DEMO-6] []", "FINISHED [] []"), summary(calls));
        assertEquals(List.of("Running", "Completed"), calls.stream().map(ExternalContentSourceResponse::getResult).toList());
        // Only DEMO-4 has a resolution date. Its expected acceptance date is this instant in epoch
        // milliseconds, and the other rows print null.
        long resolved = Instant.parse("2024-02-20T16:42:10Z").toEpochMilli();
        // Parent ids follow the parent link, so DEMO-3 points to DEMO-2 and DEMO-2 to DEMO-1, and
        // the hierarchy path equals the parent id in these rows. The type column maps Jira types
        // to content types, for example Bug to DEFECT and Sub-task to TASK.
        assertEquals(List.of(
                "DEMO-1|DEMO-1|Checkout revamp|EPIC|Epic|In Progress|null|null|null|<jira>/browse/DEMO-1",
                "DEMO-2|DEMO-2|Pay with a saved card|STORY|Story|To Do|DEMO-1|DEMO-1|null|<jira>/browse/DEMO-2",
                "DEMO-3|DEMO-3|Card vault API client|TASK|Sub-task|In Progress|DEMO-2|DEMO-2|null|<jira>/browse/DEMO-3",
                "DEMO-4|DEMO-4|Order total rounds discounts down|DEFECT|Bug|Done|null|null|" + resolved + "|<jira>/browse/DEMO-4",
                "DEMO-5|DEMO-5|Rotate staging TLS certificates|TASK|Task|To Do|null|null|null|<jira>/browse/DEMO-5",
                "DEMO-6|DEMO-6|Export order history as CSV|STORY|Story|To Do|null|null|null|<jira>/browse/DEMO-6"),
                calls.get(0).getContentItems().stream().map(this::row).toList());
    }

    @Test
    void contentsPageThroughTheQueryThenSendEachParentChainRootFirstOnce() throws Exception {
        // Two issues per page forces three pages for the six issues.
        jira.setPageLimit(2);

        // With parent-content-items as the first argument, the run also sends the parents once the
        // pages are done, unlike the null case above.
        List<ExternalContentSourceResponse> calls = host(DEMO, in -> controller.getContent("parent-content-items", in));

        // Three pages give DEMO-1 to DEMO-6. One call then sends the parents DEMO-1 and DEMO-2,
        // root first, followed by an empty RUNNING call before FINISHED.
        assertEquals(List.of("RUNNING [DEMO-1, DEMO-2] []", "RUNNING [DEMO-3, DEMO-4] []", "RUNNING [DEMO-5, DEMO-6] []",
                "RUNNING [] [DEMO-1, DEMO-2]", "RUNNING [] []", "FINISHED [] []"), summary(calls));
        // After page one: startAt 2, total 6, visited ids DEMO-1 and DEMO-2, and parent ids
        // DEMO-1, the parent of DEMO-2.
        Map<String, String> first = calls.get(0).getExecutionContext();
        assertEquals(List.of("2", "6", "DEMO-1,DEMO-2", "DEMO-1"),
                List.of(first.get("startAt"), first.get("total"), first.get("visitedIds"), first.get("parentIds")));
        // After page two, DEMO-3 adds its parent DEMO-2 to parentIds, and startAt moves on by the
        // page size to 4.
        Map<String, String> second = calls.get(1).getExecutionContext();
        assertEquals(List.of("4", "DEMO-1,DEMO-2,DEMO-3,DEMO-4", "DEMO-1,DEMO-2"),
                List.of(second.get("startAt"), second.get("visitedIds"), second.get("parentIds")));
        // Progress is the share of issues done out of total: 2 of 6 gives 33.3 and 4 of 6 gives
        // 66.7, within 0.1.
        assertEquals(33.3f, calls.get(0).getProgress(), 0.1f);
        assertEquals(66.7f, calls.get(1).getProgress(), 0.1f);
    }

    @Test
    void parentsAnswerOneContentItemPerCallWithItsAncestorsSkippingProcessedIds() throws Exception {
        // The item list repeats DEMO-3, so the run shows that an id already processed is not sent
        // again.
        List<ExternalContentSourceResponse> calls = host("'contentItems': ['DEMO-3', 'DEMO-5', 'DEMO-3']",
                controller::getContentWithParents);

        // DEMO-3 comes with its ancestors DEMO-1 and DEMO-2, root first. DEMO-5 has no parent. The
        // repeated DEMO-3 yields an empty RUNNING call, and then the run is FINISHED.
        assertEquals(List.of("RUNNING [DEMO-3] [DEMO-1, DEMO-2]", "RUNNING [DEMO-5] []", "RUNNING [] []", "FINISHED [] []"),
                summary(calls));
        assertEquals("DEMO-3|DEMO-3|Card vault API client|TASK|Sub-task|In Progress|DEMO-2|DEMO-2|null|<jira>/browse/DEMO-3",
                row(calls.get(0).getContentItems().get(0)));
        // The final FINISHED call reports the result text Completed.
        assertEquals("Completed", calls.get(3).getResult());
    }

    @Test
    void contentsWithoutAQueryFail() {
        ExternalContentSourceInput input = body(ExternalContentSourceInput.class, "'contentSourceProperties': {}");

        // Without a query the controller throws, naming the missing key in brackets.
        assertEquals("Missing input: [query]", assertThrows(RuntimeException.class, () -> controller.getContent(null, input)).getMessage());
    }
}
