/*
 * Entry point whose main method always fails at once with a RuntimeException.
 */
package storm.kafka;

public class ExceptionMain {
  public static void main(String[] args) {
    throw new RuntimeException("Can't access here.");
  }
}
