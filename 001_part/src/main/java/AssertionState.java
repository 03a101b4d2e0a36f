/**
 * One finding of an assertion's validate; toString gives the report.
 */
public interface AssertionState {

    AssertionStateLevel getAssertionStateLevel();
}
