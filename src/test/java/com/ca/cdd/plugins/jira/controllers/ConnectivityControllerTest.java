/*
 * Drives ConnectivityController against the inherited jira server, with credential members spliced
 * into the endPointProperties JSON the host would send. The tests cover two accepted credential
 * sets, a wrong password and a missing username.
 */
package com.ca.cdd.plugins.jira.controllers;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ca.cdd.plugins.shared.exceptions.PluginMissingInputException;
import com.ca.rp.plugins.dto.model.ConnectivityInput;
import com.ca.rp.plugins.dto.model.ConnectivityResult;

import org.junit.jupiter.api.Test;

class ConnectivityControllerTest extends StandInSupport {

    private final ConnectivityController controller = new ConnectivityController();

    /**
     * Builds endPointProperties from the server's url plus the given members, and parses the
     * single-quoted text into a ConnectivityInput with the inherited read helper.
     */
    private ConnectivityResult connect(String credentials) {
        return controller.connectivityTest(read(ConnectivityInput.class,
                "{'endPointProperties': {'url': '" + jira.url() + "', " + credentials + "}}"));
    }

    @Test
    void connectsWithPasswordOrToken() {
        ConnectivityResult basic = connect(ALICE);
        assertTrue(basic.isSuccess());
        assertEquals("Success", basic.getMessage());
        assertTrue(connect(BOT).isSuccess());
    }

    @Test
    void wrongPasswordFailsWithThe401() {
        ConnectivityResult result = connect("'authenticationMethod': 'Basic', 'username': 'alice', 'password': 'nope'");
        assertFalse(result.isSuccess());
        // The failed login is reported in the result rather than thrown, and the message must
        // carry the HTTP status 401.
        assertTrue(result.getMessage().contains("401"), result.getMessage());
    }

    @Test
    void missingUsernameFailsBeforeAnyCall() {
        // By contrast, a missing username is thrown as PluginMissingInputException instead of
        // being reported in a result, and the message names the missing key.
        PluginMissingInputException e = assertThrows(PluginMissingInputException.class,
                () -> connect("'authenticationMethod': 'Basic', 'password': 'wonderland'"));
        assertTrue(e.getMessage().contains("username"), e.getMessage());
    }
}
