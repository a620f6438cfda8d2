/*
 * Calls each IssueController task method directly with ExternalTaskInputs parsed from
 * single-quoted JSON, and checks the returned status, outcome and message together. It then reads
 * the issue back through JiraRestUtil to confirm what actually reached the JiraStandIn server.
 * StandInSupport starts that server with freshly seeded state before every test, so the first
 * issue a test creates is expected to be DEMO-7 and the second DEMO-8. The tasks list drives the
 * STOP, action and validator loops. Its order must match the required-property lists in
 * validatorsThrowForMissingEndpointOrTaskProperties.
 */
package com.ca.cdd.plugins.jira.controllers;

import com.ca.cdd.plugins.jira.exceptions.InvalidInputException;
import com.ca.cdd.plugins.jira.utils.JiraRestUtil;
import com.ca.cdd.plugins.jira.utils.Utils;
import com.ca.cdd.plugins.shared.exceptions.PluginMissingInputException;
import com.ca.rp.plugins.dto.model.ExternalTaskInputs;
import com.ca.rp.plugins.dto.model.ExternalTaskResult;
import com.fasterxml.jackson.databind.JsonNode;

import java.io.IOException;
import java.nio.file.Path;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BiFunction;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * The task endpoints (create, get, comment, transition, wait for approval) against the Jira stand-in.
 */
class IssueControllerTest extends StandInSupport {

    /**
     * Prefix of every create failure. The inner error sits inside the bracket it opens, so
     * expected messages close with "].".
     */
    private static final String CREATE_FAILED = "An error occurred while trying to create an issue...Error is: [";

    /**
     * Declared before tasks on purpose. Field initialisers run in order, and binding
     * controller::createIssue to a still-null controller would throw NullPointerException.
     */
    private final IssueController controller = new IssueController();

    /**
     * Index t of this list pairs with required.get(t) in the validator test: create, get, comment,
     * status, approval.
     */
    private final List<BiFunction<String, ExternalTaskInputs, ExternalTaskResult>> tasks = List.of(controller::createIssue,
            controller::getIssueDetails, controller::addIssueComment, controller::updateIssueStatus, controller::waitForApproval);

    /**
     * Adds alice's endPointProperties through body(). An empty string still gives a present but
     * empty taskProperties object, which issue() relies on to reach the endpoint properties.
     */
    private ExternalTaskInputs task(String properties) {
        return body(ExternalTaskInputs.class, "'taskProperties': {" + properties + "}");
    }

    /**
     * customFields is put into the already parsed map as a plain string. It therefore skips the
     * quote replacement and reaches the controller exactly as written, repeated keys included.
     */
    private ExternalTaskInputs task(String properties, String customFields) {
        ExternalTaskInputs inputs = task(properties);
        inputs.getTaskProperties().put("customFields", customFields);
        return inputs;
    }

    /** The issue as the plug-in reads it from Jira. */
    private JsonNode issue(String key) throws IOException {
        // Uses the plug-in's own endpoint parsing and REST call with alice's credentials.
        // Assertions therefore see Jira's stored "fields" object rather than the controller's
        // message.
        return JSON.readTree(JiraRestUtil.getIssueDetails(
                Utils.getEndpointParameters(task("").getEndPointProperties()), key, Map.of())).get("fields");
    }

    private String link(String key) {
        // The href is unquoted, matching the message text the controller builds.
        return "<a href=" + jira.url() + "/browse/" + key + " target=\"_blank\">" + key + "</a>";
    }

    private static void assertResult(ExternalTaskResult result, String status, String outcome, String message) {
        // Comparing one list reports all three values when any of them differs.
        assertEquals(List.of(status, outcome, message), List.of(result.getStatus(), result.getResult(), result.getMessage()));
    }

    private static void assertFailure(ExternalTaskResult result, String message) {
        assertResult(result, "FAILED", "Failed", message);
    }

    private static List<String> texts(JsonNode array, String member) {
        List<String> list = new ArrayList<>();
        // Takes the member's text, or the element's own text when the member is missing. For
        // example, labels ["ui","regression"] give ui and regression, and versions
        // [{"name":"1.0"}] give 1.0.
        array.forEach(n -> list.add(n.path(member).asText(n.asText())));
        return list;
    }

    @Test
    void createIssueCreatesIssueAndReturnsItsIdKeyAndLink() throws IOException {
        ExternalTaskResult result = controller.createIssue("execute",
                task("'projectKey': 'DEMO', 'issueType': 'task', 'summary': 'Rotate keys'"));

        // 10101 is the id the server assigned to the new issue. Both the message and the selfURI
        // output derive from it.
        String self = jira.url() + "/rest/api/2/issue/10101";
        assertResult(result, "FINISHED", "Success", "Issue: [" + link("DEMO-7") + "] has been created successfully.<br><br>"
                + "Issue Key: [DEMO-7]<br>Issue ID: [10101]<br> Self URI: <a href=\"" + self + "\" target=\"_blank\">" + self + "</a>");
        assertEquals(Map.of("issueId", "10101", "issueKey", "DEMO-7", "selfURI", self), result.getOutputParameters());
        JsonNode fields = issue("DEMO-7");
        assertEquals(List.of("DEMO", "Task", "Rotate keys"), List.of(fields.at("/project/key").asText(),
                fields.at("/issuetype/name").asText(), fields.get("summary").asText()));
    }

    @Test
    void createIssueSetsPriorityByNameAndADueDateFromToday() throws IOException {
        // The due date must be today or later, so the test uses the current date; 2020-01-31 is
        // always in the past and must be rejected.
        String today = LocalDate.now().toString();
        controller.createIssue("execute", task("'projectKey': 'DEMO', 'issueType': 'Task', 'summary': 'S', "
                + "'priority': 'high', 'dueDate': '" + today + "'"));
        JsonNode fields = issue("DEMO-7");
        // Priority 'high' is stored under the server's spelling "High".
        assertEquals(List.of("High", today), List.of(fields.at("/priority/name").asText(), fields.get("duedate").asText()));

        // The message embeds today's date, which the controller quotes as the earliest allowed due
        // date.
        assertFailure(controller.createIssue("execute", task("'projectKey': 'DEMO', 'issueType': 'Task', 'summary': 'S', "
                        + "'dueDate': '2020-01-31'")),
                CREATE_FAILED + "Due date specified: [2020-01-31] should be on/after current date: [" + today + "]].");
    }

    @Test
    void createIssueSendsAdvancedAndBugFieldsOnlyWhenAdvanced() throws IOException {
        // Shared prefix, ending in ", " so fixVersions and advanced can be appended. Multi-valued
        // inputs are separated by ';'.
        String advanced = "'projectKey': 'DEMO', 'issueType': 'Bug', 'summary': 'S', 'description': 'Steps', "
                + "'assignee': 'bot', 'reporter': 'bot', 'labels': 'ui;regression', 'environment': 'Firefox', 'affectVersions': '1.0;1.1', ";
        controller.createIssue("execute", task(advanced + "'fixVersions': '2.0', 'advanced': 'true'"));
        JsonNode fields = issue("DEMO-7");
        assertEquals(List.of("Steps", "bot", "bot", "Firefox"), List.of(fields.get("description").asText(),
                fields.at("/assignee/name").asText(), fields.at("/reporter/name").asText(), fields.get("environment").asText()));
        assertEquals(List.of("ui", "regression"), texts(fields.get("labels"), "name"));
        assertEquals(List.of("1.0", "1.1"), texts(fields.get("versions"), "name"));
        assertEquals(List.of("2.0"), texts(fields.get("fixVersions"), "name"));

        // The same inputs with advanced false create DEMO-8 without description, assignee or
        // labels. The reporter falls back to alice, the authenticated endpoint user.
        controller.createIssue("execute", task(advanced + "'fixVersions': '2.0', 'advanced': 'false'"));
        fields = issue("DEMO-8");
        assertTrue(fields.get("description").isNull() && fields.get("assignee").isNull() && fields.get("labels").isEmpty());
        assertEquals("alice", fields.at("/reporter/name").asText());

        // Only the unknown version 3.0 is named in the message; 2.0 exists and is not listed.
        assertFailure(controller.createIssue("execute", task(advanced + "'fixVersions': '2.0;3.0', 'advanced': 'true'")),
                CREATE_FAILED + "Specified [3.0] version(s) doesn't exists...].");
    }

    @Test
    void createIssueSetsEpicNameOnlyForEpics() throws IOException {
        controller.createIssue("execute", task("'projectKey': 'DEMO', 'issueType': 'Epic', 'summary': 'S', 'epicName': 'Payments'"));
        // The epic name is stored in custom field customfield_10011 of the Epic issue.
        assertEquals("Payments", issue("DEMO-7").get("customfield_10011").asText());

        // Sending an epicName with a Story is refused with a message naming the allowed type.
        assertFailure(controller.createIssue("execute", task("'projectKey': 'DEMO', 'issueType': 'Story', 'summary': 'S', "
                        + "'epicName': 'Payments'")),
                CREATE_FAILED + "Epic name is an invalid input in case of [Story] issue type. Allowed issue type is [Epic] only].");
    }

    @Test
    void createIssueSetsCustomFieldsOfEachSchemaTypeAndOverridesTaskProperties() throws IOException {
        ExternalTaskResult result = controller.createIssue("execute", task("'projectKey': 'DEMO', 'issueType': 'Story', 'summary': 'Dialog'", """
                {"summary": "From custom", "Team Notes": "Ship it", "Environment Tier": "prod",
                 "Components Impacted": ["API", "database"], "Region": ["AMER", "nyc"]}"""));

        // Passes the result message so a failed create shows the controller's error.
        assertEquals("FINISHED", result.getStatus(), result.getMessage());
        JsonNode fields = issue("DEMO-7");
        // Option values match the allowed values ignoring case and come back in the server's
        // spelling: "prod" becomes Prod, and the Region pair ["AMER","nyc"] becomes parent AMER
        // with child NYC.
        assertEquals(List.of("From custom", "Ship it", "Prod", "AMER", "NYC"), List.of(fields.get("summary").asText(),
                fields.get("customfield_10020").asText(), fields.at("/customfield_10021/value").asText(),
                fields.at("/customfield_10023/value").asText(), fields.at("/customfield_10023/child/value").asText()));
        // An array value becomes a multi-select, and "database" is normalised to Database.
        assertEquals(List.of("API", "Database"), texts(fields.get("customfield_10022"), "value"));
    }

    @Test
    void createIssueRejectsDuplicateUnknownOrDisallowedCustomFields() {
        String story = "'projectKey': 'DEMO', 'issueType': 'Story', 'summary': 'S'";
        // startsWith is used because the parser's duplicate-key message continues past the field
        // name.
        assertTrue(controller.createIssue("execute", task(story, "{\"Team Notes\": \"a\", \"Team Notes\": \"b\"}")).getMessage()
                .startsWith(CREATE_FAILED + "An error occurred while trying to get custom fields from task properties...Error is: "
                        + "[Duplicate field 'Team Notes'"));
        // The rest of the message names the project, so only the prefix is checked.
        assertTrue(controller.createIssue("execute", task(story, "{\"Nope\": \"x\"}")).getMessage()
                .startsWith(CREATE_FAILED + "Specified custom field [Nope] does not exist for project: ["));
        // Staging is not among the allowed values of the Environment Tier option field.
        assertFailure(controller.createIssue("execute", task(story, "{\"Environment Tier\": \"Staging\"}")),
                CREATE_FAILED + "No match found for input field value: [Staging] with allowed values...].");
    }

    @Test
    void getIssueDetailsFetchesIssueAndFailsOnProjectOrTypeMismatch() {
        // 'demo' and 'STORY' still match DEMO-2's project and type, so both comparisons ignore
        // case.
        ExternalTaskResult result = controller.getIssueDetails("execute",
                task("'issueKey': 'DEMO-2', 'projectKey': 'demo', 'issueType': 'STORY'"));
        assertResult(result, "FINISHED", "Success", "Issue: [" + link("DEMO-2") + "] fetched successfully.");
        // No outputProfile was given, so no output parameters are produced.
        assertTrue(result.getOutputParameters().isEmpty());

        // Omitting issueType skips the type check, so only the project mismatch is reported.
        assertFailure(controller.getIssueDetails("execute", task("'issueKey': 'DEMO-2', 'projectKey': 'OPS'")),
                "Issue project found: [DEMO] differs from the project specified: [OPS]!<br/>Please check the inputs...");
        assertFailure(controller.getIssueDetails("execute", task("'issueKey': 'DEMO-2', 'issueType': 'Bug'")),
                "Issue type found: [Story] differs from the issue type specified: [Bug]!<br/>Please check the inputs...");
    }

    @Test
    void getIssueDetailsReadsKeyOfInputProfileAndSetsOutputProfileParameters(@TempDir Path settings) throws IOException {
        // Writes jira-profiles.json and restarts the plug-in configuration. Prod maps two paths,
        // Open maps resolution, and Odd maps a path absent from every issue.
        startPlugin(settings, Map.of("jira-profiles.json", "{"
                + "'Prod': {'services': [{'url': 'task/get-jira-issue', 'taskOutputParameters': ["
                + "{'name': 'status', 'metadata': '$.fields.status.name'}, {'name': 'reporter', 'metadata': '$.fields.reporter.name'}]}]},"
                + "'Open': {'services': [{'url': 'task/get-jira-issue', 'taskOutputParameters': ["
                + "{'name': 'resolution', 'metadata': '$.fields.resolution'}]}]},"
                + "'Odd': {'services': [{'url': 'task/get-jira-issue', 'taskOutputParameters': ["
                + "{'name': 'team', 'metadata': '$.fields.team'}]}]}}"));

        // With inputProfile Prod, the key under 'issueKey-Prod' (DEMO-4) is fetched instead of the
        // plain 'issueKey' (DEMO-1).
        ExternalTaskResult result = controller.getIssueDetails("execute", task("'issueKey': 'DEMO-1', 'issueKey-Prod': 'DEMO-4', "
                + "'inputProfile': 'Prod', 'outputProfile': 'Prod'"));
        assertResult(result, "FINISHED", "Success", "Issue: [" + link("DEMO-4") + "] fetched successfully.");
        assertEquals(Map.of("status", "Done", "reporter", "bot"), result.getOutputParameters());

        String decorateFailed = "An error occurred while trying to decorate output parameters...Error is: [";
        // resolution exists in the issue JSON but is expected to yield no value, which gives the
        // plug-in's own "doesn't exist" message.
        assertFailure(controller.getIssueDetails("execute", task("'issueKey': 'DEMO-2', 'outputProfile': 'Open'")),
                decorateFailed + "Issue field [resolution -> $.fields.resolution] doesn't exist at the specified Jira Issue: [DEMO-2]. "
                        + "Please check the issue fields: [" + link("DEMO-2") + "].].");
        // The team path is not in the JSON at all, so the JSON-path read itself fails. Its error
        // is nested inside the decorate failure.
        assertFailure(controller.getIssueDetails("execute", task("'issueKey': 'DEMO-2', 'outputProfile': 'Odd'")),
                decorateFailed + "An error occurred while trying to read json field: [$.fields.team] to get value of [team]...."
                        + "Error is: [No results for path: $['fields']['team']].].");
    }

    @Test
    void addIssueCommentAddsCommentWithOptionalRoleVisibility() throws IOException {
        ExternalTaskResult result = controller.addIssueComment("execute", body(ExternalTaskInputs.class,
                "'taskProperties': {'issueId': 'DEMO-2', 'comment': 'Ready', 'role': 'Developers'}, 'executionContext': {'run': '7'}"));
        // The link combines DEMO-2's issue id 10002 with the new comment's id 10001.
        assertResult(result, "FINISHED", "Success", "Issue comment: [<a href=" + jira.url()
                + "/rest/api/2/issue/10002/comment/10001 target=\"_blank\">Comment</a>] added successfully...");
        // The caller's execution context is returned unchanged.
        assertEquals(Map.of("run", "7"), result.getExecutionContext());
        // A role of one space counts as no role, so this comment is posted without visibility.
        controller.addIssueComment("execute", task("'issueId': 'DEMO-2', 'comment': 'Public', 'role': ' '"));

        JsonNode comments = issue("DEMO-2").at("/comment/comments");
        assertEquals(List.of("Ready", "Public"), texts(comments, "body"));
        assertEquals(JSON.readTree("{\"type\": \"role\", \"value\": \"Developers\"}"), comments.get(0).get("visibility"));
        assertNull(comments.get(1).get("visibility"));
    }

    @Test
    void updateIssueStatusAppliesTransitionNamedInAnyCase() throws IOException {
        // 'START progress' selects the Start Progress transition despite its casing.
        ExternalTaskResult result = controller.updateIssueStatus("execute", body(ExternalTaskInputs.class,
                "'taskProperties': {'issueId': 'DEMO-2', 'transition': 'START progress'}, 'executionContext': {'run': '7'}"));
        assertResult(result, "FINISHED", "Success", "Issue: [DEMO-2] has been updated.");
        assertEquals(Map.of("run", "7"), result.getExecutionContext());
        assertEquals("In Progress", issue("DEMO-2").at("/status/name").asText());

        // The correctly cased name now fails because DEMO-2 has already moved to In Progress, and
        // that transition is no longer offered from there.
        assertFailure(controller.updateIssueStatus("execute", task("'issueId': 'DEMO-2', 'transition': 'Start Progress'")),
                "Specified Transition: [Start Progress] does not exist for issue: [DEMO-2].");
    }

    @Test
    void updateIssueStatusSendsResolutionAndComment() throws IOException {
        controller.updateIssueStatus("execute", task("'issueId': 'DEMO-6', 'transition': 'Resolve', "
                + "'resolution': 'Duplicate', 'comment': 'Same as DEMO-2'"));
        JsonNode fields = issue("DEMO-6");
        assertEquals(List.of("Done", "Duplicate", "Same as DEMO-2"), List.of(fields.at("/status/name").asText(),
                fields.at("/resolution/name").asText(), fields.at("/comment/comments/0/body").asText()));
    }

    @Test
    void waitForApprovalApprovesWhenStatusMatchesInAnyCase() {
        // 'to do' matches DEMO-2's current status ignoring case. The message quotes the server's
        // spelling, "To Do".
        assertResult(controller.waitForApproval("execute", task("'issueId': 'DEMO-2', 'requiredStatus': 'to do'")),
                "FINISHED", "Approved", "Status is now [To Do]");
    }

    @Test
    void waitForApprovalKeepsRunningWithPollDelayAndCachedStatuses() {
        // pollInterval is in seconds: '30' becomes a delay of 30000 ms. The project's statuses are
        // cached in the execution context for later polls.
        ExternalTaskResult result = controller.waitForApproval("execute",
                task("'issueId': 'DEMO-2', 'requiredStatus': 'Done', 'pollInterval': '30'"));
        assertResult(result, "RUNNING", "Running", "Waiting for Approval");
        assertEquals(List.of(50F, 30000L), List.of(result.getProgress(), result.getDelay()));
        assertEquals(Map.of("projectStatuses", "To Do,In Progress,Done"), result.getExecutionContext());
        // Lower-case 'done' is still a known status that the issue has not reached.
        assertResult(controller.waitForApproval("execute", task("'issueId': 'DEMO-2', 'requiredStatus': 'done'")),
                "RUNNING", "Running", "Waiting for Approval");

        // An empty pollInterval falls back to 120000 ms. The cached statuses are carried into the
        // next poll.
        ExternalTaskInputs next = task("'issueId': 'DEMO-2', 'requiredStatus': 'Done', 'pollInterval': ''");
        next.setExecutionContext(result.getExecutionContext());
        result = controller.waitForApproval("execute", next);
        assertResult(result, "RUNNING", "Running", "Waiting for Approval");
        assertEquals(120000L, result.getDelay());
        assertEquals(Map.of("projectStatuses", "To Do,In Progress,Done"), result.getExecutionContext());
    }

    @Test
    void waitForApprovalFailsForStatusOutsideIssueTypeOrNonNumericPollInterval() {
        String error = "Specified required status: [%s] doesn't exist for the input issue, please provide a valid value "
                + "or Enter (@ symbol) to display a list of valid statuses...";
        // An unknown required status ends with outcome "Error", not the "Failed" that other
        // failures use.
        assertResult(controller.waitForApproval("execute", task("'issueId': 'DEMO-2', 'requiredStatus': 'Approved'")),
                "FAILED", "Error", String.format(error, "Approved"));
        // The cached statuses decide, not the server's.
        ExternalTaskInputs cached = task("'issueId': 'DEMO-2', 'requiredStatus': 'In Progress'");
        cached.setExecutionContext(Map.of("projectStatuses", "To Do,Done"));
        assertResult(controller.waitForApproval("execute", cached), "FAILED", "Error", String.format(error, "In Progress"));

        // '1m' is not numeric, so it is rejected rather than treated as a duration.
        assertFailure(controller.waitForApproval("execute", task("'issueId': 'DEMO-2', 'requiredStatus': 'Done', 'pollInterval': '1m'")),
                "Invalid poll interval specified! please rerun the task with a valid numeric value...");
    }

    @Test
    void stopReturnsStoppedWithCallersContextWithoutRunningTheTask() {
        for (BiFunction<String, ExternalTaskInputs, ExternalTaskResult> task : tasks) {
            // The inputs hold neither endpoint nor task properties, yet STOP succeeds. That shows
            // STOP returns before any validation.
            ExternalTaskResult result = task.apply("STOP", read(ExternalTaskInputs.class, "{'executionContext': {'run': '7'}}"));
            assertResult(result, "STOPPED", "STOPPED", "STOPPED");
            assertEquals(50F, result.getProgress());
            assertEquals(Map.of("run", "7"), result.getExecutionContext());
        }
    }

    @Test
    void missingOrUnknownActionIsRejected() {
        for (BiFunction<String, ExternalTaskInputs, ExternalTaskResult> task : tasks) {
            // Null and unknown actions throw even where the task properties are incomplete, so the
            // action is checked before the properties.
            for (String action : new String[]{null, "run"}) {
                assertEquals("Action is invalid.", assertThrows(IllegalArgumentException.class,
                        () -> task.apply(action, task("'issueKey': 'DEMO-2'"))).getMessage());
            }
        }
    }

    @Test
    void validatorsThrowForMissingEndpointOrTaskProperties() {
        // Required task properties per task, in the same order as tasks.
        List<List<String>> required = List.of(List.of("projectKey", "issueType", "summary"), List.of("issueKey"),
                List.of("issueId", "comment"), List.of("issueId", "transition"), List.of("issueId", "requiredStatus"));
        for (int t = 0; t < tasks.size(); t++) {
            BiFunction<String, ExternalTaskInputs, ExternalTaskResult> task = tasks.get(t);
            // taskProperties is present but endPointProperties is missing, and the endpoint error
            // is the one reported.
            assertEquals("Endpoint properties are not specified.", assertThrows(InvalidInputException.class,
                    () -> task.apply("execute", read(ExternalTaskInputs.class, "{'taskProperties': {}}"))).getMessage());
            // An empty member string gives endpoint properties only, with no taskProperties at
            // all.
            assertEquals("Missing input: [Task Properties]", assertThrows(PluginMissingInputException.class,
                    () -> task.apply("execute", body(ExternalTaskInputs.class, ""))).getMessage());
            for (String missing : required.get(t)) {
                ExternalTaskInputs inputs = task("");
                Map<String, String> properties = new HashMap<>();
                // One key is blanked with a single space while the others get "x". For example,
                // the comment task with missing = "comment" sends {issueId: "x", comment: " "} and
                // expects "Missing input: [comment]".
                required.get(t).forEach(key -> properties.put(key, key.equals(missing) ? " " : "x"));
                inputs.setTaskProperties(properties);
                assertEquals("Missing input: [" + missing + "]", assertThrows(PluginMissingInputException.class,
                        () -> task.apply("execute", inputs)).getMessage());
            }
        }
    }
}
