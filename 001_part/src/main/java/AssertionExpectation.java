/**
 * What an assertion expects of the environment; toString gives the text.
 */
public interface AssertionExpectation {
}
