/*
 * Turns a Throwable into a failed-status JSON payload that carries its message and its full stack
 * trace as text, written after the superclass fields.
 */
package com.lanvebex.catrgn.service;

import com.lanvebex.catrgn.pervasive.log.Logger;
import com.lanvebex.catrgn.service.schemas.FailedStatus;

import jakarta.json.JsonObjectBuilder;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.PrintWriter;

import matrix.util.MatrixException;

/**
 * Wrapper object for error response with Exception
 * 
 *
 */
public class ErrorStatus extends FailedStatus
{
  private String stackTrace;

  /**
   * Constructor
   * 
   * @param t thrown Throwable
   */
  public ErrorStatus(final Throwable t)
  {
    // MatrixException passes toString, which adds the class name; other throwables pass
    // getMessage, which may be null.
    super(t instanceof MatrixException ? t.toString() : t.getMessage());

    try
    {
      final ByteArrayOutputStream baos = new ByteArrayOutputStream();
      // Closing the writer flushes it into the buffer before toString reads it.
      try (PrintWriter pw = new PrintWriter(baos); ) 
      {
        t.printStackTrace(pw);
      }
      baos.close();
      this.stackTrace = baos.toString(); 
    }
    catch (IOException e)
    {
      // On failure stackTrace stays null.
      Logger.error("Cannot get stackTrace", e);
    } 
  }
  

  /**
   * {@inheritDoc}
   */
  @Override
  public void addToJson(final JsonObjectBuilder builder)
  {
    super.addToJson(builder);
    addProperty(builder, "stackTrace", stackTrace);
  }
  
}
