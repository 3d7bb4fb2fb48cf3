/*
 * Immutable Lombok value pairing a status code with an error message.
 */
package app.trade;

import app.model.Labeled;

import lombok.AllArgsConstructor;
import lombok.Value;

@Value
@AllArgsConstructor
public class ErrorImpl implements Labeled {
  String statusCode;
  String errorMessage;
}
