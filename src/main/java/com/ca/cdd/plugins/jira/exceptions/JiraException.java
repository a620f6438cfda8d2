/*
 * Unchecked exception holding only a message; ContentServiceImpl throws it when reading issue
 * details fails with an IOException.
 */
package com.ca.cdd.plugins.jira.exceptions;

public class JiraException extends RuntimeException {
  public JiraException(String exception) {
    super(exception);
  }
}
