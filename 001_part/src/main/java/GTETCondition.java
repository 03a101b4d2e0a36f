import java.io.IOException;

import org.w3c.dom.Element;

public class GTETCondition implements LinuxKernelParameterCondition {

    public int value;

    public GTETCondition(int value) {
        this.value = value;
    }

    /**
     * Passes when the parsed value is at least the threshold. With a threshold of 10, "10" and
     * "11" pass and "9" fails; "unlimited" (as ulimit prints it) passes. Surrounding whitespace
     * or values outside int range throw NumberFormatException.
     */
    @Override
    public boolean satisfiedBy(String valueString)  {
        if("unlimited".equals(valueString)) return true;
        int dval = Integer.parseInt(valueString);
        return dval >= value;        
    }

    @Override
    public String toString() {
        StringBuffer sb = new StringBuffer();
        sb.append("greater than or equal to ");
        sb.append(value);
        return sb.toString();
    }

    /**
     * The value attribute is required. A non-integer value throws NumberFormatException rather
     * than IOException.
     */
    public static LinuxKernelParameterCondition parseCondition(Element conditionE) throws IOException {
        if(!conditionE.hasAttribute("value")) {
            throw new IOException();
        }

        String valueString = conditionE.getAttribute("value");

        int value = Integer.parseInt(valueString);

        return new GTETCondition(value);
    }
}
