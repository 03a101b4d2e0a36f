import java.io.IOException;
import java.util.Collection;

/**
 * A prerequisite of the environment that can be checked; validate reports what it found as states.
 */
public interface Assertion {

    AssertionExpectation getExpectation();

    Collection<AssertionState> validate() throws IOException;

    String getDescription();
}
