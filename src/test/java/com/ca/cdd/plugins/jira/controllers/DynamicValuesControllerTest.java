/*
 * Exercises each lookup of DynamicValuesController against the DEMO and OPS projects of the
 * inherited jira server. Each lookup answers value and label pairs. Inputs are built as the host
 * would send them, with a pluginServiceContext of selected values. Every call also takes a filter
 * text and a result limit; a limit of 0 does not cut the results.
 */
package com.ca.cdd.plugins.jira.controllers;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.ca.rp.plugins.dto.model.DynamicValuesInput;
import com.ca.rp.plugins.dto.model.DynamicValuesOutput;

import java.util.List;
import java.util.Set;
import java.util.function.Function;

import org.junit.jupiter.api.Test;

class DynamicValuesControllerTest extends StandInSupport {

    private final DynamicValuesController controller = new DynamicValuesController();

    /** The host's body with a pluginServiceContext of the given names and values, each value its own label. */
    private DynamicValuesInput in(String... namesAndValues) {
        // Names and values alternate. For example, in("projectKey", "DEMO") yields 'projectKey':
        // {'value': 'DEMO', 'label': 'DEMO'}, and later pairs are appended after a comma.
        StringBuilder context = new StringBuilder();
        for (int k = 0; k < namesAndValues.length; k += 2) {
            String value = "'" + namesAndValues[k + 1] + "'";
            context.append(k == 0 ? "" : ", ").append("'" + namesAndValues[k] + "': {'value': " + value + ", 'label': " + value + "}");
        }
        return body(DynamicValuesInput.class, "'pluginServiceContext': {" + context + "}");
    }

    /** value=label of each answer, after checking numOfResults. */
    private static List<String> values(DynamicValuesOutput out) {
        // numOfResults must equal the size of the list, so a lookup that miscounts fails here,
        // before the pairs are compared.
        assertEquals(out.getValues().size(), out.getNumOfResults());
        return out.getValues().stream().map(p -> p.getValue() + "=" + p.getLabel()).toList();
    }

    @Test
    void projectsAnswerKeysFilteredAndLimited() {
        DynamicValuesInput noContext = body(DynamicValuesInput.class, "");

        assertEquals(List.of("DEMO=DEMO", "OPS=OPS"), values(controller.getProjects(noContext, "", 0)));
        // The text oper is no substring of the key OPS, so the match is made on data other than
        // the key.
        assertEquals(List.of("OPS=OPS"), values(controller.getProjects(noContext, "oper", 0)));
        // A limit of 1 keeps only the first of the two projects.
        assertEquals(List.of("DEMO=DEMO"), values(controller.getProjects(noContext, "", 1)));
    }

    @Test
    void issueTypesLeaveOutSubTaskAndFilterIgnoringCase() {
        DynamicValuesInput demo = in("projectKey", "DEMO");

        // Sub-task is absent from the four types. Filtering with TASK then finds Task, so the
        // comparison ignores case.
        assertEquals(List.of("Bug=Bug", "Story=Story", "Task=Task", "Epic=Epic"), values(controller.getIssueTypes(demo, "", 0)));
        assertEquals(List.of("Task=Task"), values(controller.getIssueTypes(demo, "TASK", 0)));
    }

    @Test
    void transitionsAnswerTheIdAsANumberAndTheName() {
        DynamicValuesInput demo2 = in("issueId", "DEMO-2");

        DynamicValuesOutput out = controller.getIssueTransitions(demo2, "", 0);
        assertEquals(List.of("11=Start Progress", "51=Resolve"), values(out));
        // The value is an Integer rather than a string, since Transition reads id into an int.
        assertInstanceOf(Integer.class, out.getValues().get(0).getValue());
        assertEquals(List.of("51=Resolve"), values(controller.getIssueTransitions(demo2, "Res", 0)));
    }

    @Test
    void requiredStatusesAnswerTheStatusesOfTheIssueType() {
        DynamicValuesInput demo2 = in("issueId", "DEMO-2");

        assertEquals(List.of("To Do=To Do", "In Progress=In Progress", "Done=Done"), values(controller.getRequiredStatuses(demo2, "", 0)));
        // Do matches To Do and Done but not In Progress, so the filter matches anywhere in the
        // name.
        assertEquals(List.of("To Do=To Do", "Done=Done"), values(controller.getRequiredStatuses(demo2, "Do", 0)));
    }

    @Test
    void issueKeysAnswerTheKeysOfTheProjectAndType() {
        // Only the Story issues of DEMO are returned, within a limit of 10.
        assertEquals(List.of("DEMO-2=DEMO-2", "DEMO-6=DEMO-6"),
                values(controller.getIssueKeys(in("projectKey", "DEMO", "issueType", "Story"), "", 10)));
    }

    @Test
    void issueKeysPageThroughTheSearchUntilMaxResultsMatch() {
        // Pages of two issues make each search span several requests.
        jira.setPageLimit(2);
        DynamicValuesInput demo = in("projectKey", "DEMO", "issueType", "");

        // The limit 5 stops after five keys even though six issues match.
        assertEquals(List.of("DEMO-1=DEMO-1", "DEMO-2=DEMO-2", "DEMO-3=DEMO-3", "DEMO-4=DEMO-4", "DEMO-5=DEMO-5"),
                values(controller.getIssueKeys(demo, "", 5)));
        // The filter -5 matches only DEMO-5, so the search keeps paging past the keys that do not
        // match.
        assertEquals(List.of("DEMO-5=DEMO-5"), values(controller.getIssueKeys(demo, "-5", 10)));
        // The lower-case filter demo still matches, and the limit 3 cuts the list inside the
        // second page.
        assertEquals(List.of("DEMO-1=DEMO-1", "DEMO-2=DEMO-2", "DEMO-3=DEMO-3"), values(controller.getIssueKeys(demo, "demo", 3)));
    }

    @Test
    void rolesAnswerTheRolesOfTheIssuesProject() {
        // Compared as sets, so the order of the two roles does not matter.
        assertEquals(Set.of("Developers=Developers", "Administrators=Administrators"),
                Set.copyOf(values(controller.getProjectRoles(in("issueId", "DEMO-2"), "", 0))));
        assertEquals(List.of("Developers=Developers"), values(controller.getProjectRoles(in("issueId", "DEMO-2"), "Dev", 0)));
    }

    @Test
    void lookupsFailWithoutContextOrMatch() {
        DynamicValuesInput none = body(DynamicValuesInput.class, "");
        // Every lookup that needs a context fails with the same message when the body is empty.
        for (Function<DynamicValuesInput, DynamicValuesOutput> lookup : List.<Function<DynamicValuesInput, DynamicValuesOutput>>of(
                in -> controller.getIssueTypes(in, "", 0), in -> controller.getIssueTransitions(in, "", 0),
                in -> controller.getRequiredStatuses(in, "", 0), in -> controller.getIssueKeys(in, "", 10),
                in -> controller.getProjectRoles(in, "", 0))) {
            assertEquals("Plug-in service context must be provided", assertThrows(RuntimeException.class, () -> lookup.apply(none)).getMessage());
        }
        // getProjects needs no context, but it fails when the filter matches no project, quoting
        // the filter.
        assertEquals("No projects found by name/key: [zzz]...",
                assertThrows(RuntimeException.class, () -> controller.getProjects(none, "zzz", 0)).getMessage());
        // OPS has no Bug issues, so the key lookup fails with a message naming the project.
        assertEquals("No issues found for specified project: [OPS]...", assertThrows(RuntimeException.class,
                () -> controller.getIssueKeys(in("projectKey", "OPS", "issueType", "Bug"), "", 10)).getMessage());
    }
}
