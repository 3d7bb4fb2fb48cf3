/*
 * Empty marker interface that declares no members and carries no data.
 */
package app.model;

public interface MarkerD { }
