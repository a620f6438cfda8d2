/*
 * Unchecked exception that holds only a message, passed straight to RuntimeException.
 */
package com.ca.cdd.plugins.jira.exceptions;

public class InvalidInputException extends RuntimeException {
  public InvalidInputException(String exception) {
    super(exception);
  }
}
