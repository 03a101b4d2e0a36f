/*
 * Tests whether programs can run from a directory by writing a small bash script there, running it
 * and checking its output. validate yields one state, either satisfied or not executable. main
 * builds the check from a directory and a usage label, and parseAssertion builds it from the dir
 * and usage XML attributes.
 */
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.Collection;
import java.util.HashSet;

import org.w3c.dom.Element;

public class ExecutableFromDirectoryAssertion implements Assertion {

    public File directory;
    public String directoryUsage;

    public ExecutableFromDirectoryAssertion(File directory, String directoryUsage) {
        this.directory = directory;
        this.directoryUsage = directoryUsage;
    }

    @Override
    public AssertionExpectation getExpectation() {
        return new ExecutableFromDirectoryAssertionExpectation(this);
    }
    
    @Override
    public Collection<AssertionState> validate() throws IOException {
        Collection<AssertionState> states = new HashSet<AssertionState>();

        // The probe gets a random name with prefix mik and suffix .sh inside the tested directory,
        // so a missing or unwritable directory fails here with an IOException. deleteOnExit covers
        // paths that throw before the explicit delete.
        File file = File.createTempFile("mik", ".sh", directory);
        file.deleteOnExit();

        // If setExecutable returns false, validate aborts with an IOException instead of reporting
        // a not-executable state.
        if(!file.setExecutable(true)) {
            throw new IOException();
        }

        BufferedWriter out = new BufferedWriter(new FileWriter(file));
        try {
            out.write("#!/bin/bash"); out.newLine();
            out.newLine();
            out.write("echo OK"); out.newLine();
        } finally { out.close(); }

        boolean executable = true;

        try {
            CommandResult result = Util.runCommand(new String[] {file.getAbsolutePath()});

            // The check needs both a zero exit status and trimmed output of exactly OK. Anything
            // else, or an IOException while running, counts as not executable, and the output or
            // stack trace is printed for diagnosis.
            if( result.exitCode != 0 || !(new String(result.out).trim().equals("OK")) ) {
                System.out.println(result.exitCode + " " + new String(result.out));
                executable = false;
            }
        } catch (IOException e) {
            e.printStackTrace();
            executable = false;
        }

        file.delete();

        if(executable) {
            states.add(new SatisfiedExecutableFromDirectoryAssertionState(this));
        } else {
            states.add(new NotExecutableFromDirectoryAssertionState(this));
        }

        return states;
    }

    public static void main(String args[]) throws Throwable {
        ExecutableFromDirectoryAssertion assertion = new ExecutableFromDirectoryAssertion(new File(args[0]), args[1]);

        Collection<AssertionState> states = assertion.validate();

        boolean failed = false;

        for(AssertionState state : states) {
            System.out.println(state);
            if(state.getAssertionStateLevel()==AssertionStateLevel.DISSATISFACTION) {
                failed = true;
            }
        }

        if(failed) {
            System.exit(1);
        }
    }

    public static Assertion parseAssertion(Element assertionE) throws IOException {

        if (!assertionE.hasAttribute("dir")) {
            throw new IOException();
        }

        String dirString = assertionE.getAttribute("dir");

        File dir = new File(dirString);

        if (!assertionE.hasAttribute("usage")) {
            throw new IOException();
        }

        String directoryUsage = assertionE.getAttribute("usage");

        return new ExecutableFromDirectoryAssertion(dir, directoryUsage);
    }

    @Override
    public String getDescription() {
        StringBuilder sb = new StringBuilder();

        sb.append("Programs in ");
        sb.append(directoryUsage);
        sb.append(" should be executable.");

        return sb.toString();
    }
}
