import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * represents a Linux package.
 */
public class LinuxPackage
{

    public String name;
    public String arch;
    public String ver;
    public String rel;

    public LinuxPackage(String name, String arch, String ver, String rel)
    {
        this.name = name;
        this.arch = arch;
        this.ver = ver;
        this.rel = rel;
    }

    @Override
    public String toString()
    {
        return name + (ver == null ? "" : "-" + ver) + (rel == null ? "" : "-" + rel) + (arch == null ? "" : "." + arch);
    }

    /**
     * parse a string resembling a Linux package and return.
     *
     * @param pattern the Linux package pattern
     * @return parsed Linux package
     */
    public static LinuxPackage parsePackage(String pattern)
    {
        // Expects a yum list line of the form name.arch version-release repo. For "bash.x86_64
        // 4.2.46-34.el7 @base" this gives name bash, arch x86_64, version 4.2.46 and release
        // 34.el7; the repo column is ignored. The version runs up to the last dash.
        Pattern rep = Pattern.compile("(\\S+)\\u002E(\\S+)\\s+(\\S+)-(\\S+)\\s+(\\S+)");
        Matcher rem = rep.matcher(pattern);
        if (rem.matches())
        {
            String name = rem.group(1);
            String arch = rem.group(2);
            String ver = rem.group(3);
            String rel = rem.group(4);
            return new LinuxPackage(name, arch, ver, rel);
        }
        else
        {
            throw new IllegalArgumentException();
        }
    }

    /**
     * @param linuxPackage the other package
     * @return -1 if this package is greater than the specified package
     * 0 if this package is equal to the specified package
     * 1 if this package is less than the specified package
     */
    public int compare(LinuxPackage linuxPackage)
    {
        // Only packages with the same name can be compared. Versions are compared first, and
        // releases only break ties. Arguments go to comparePath swapped, which gives the inverted
        // sign documented above.
        if (!linuxPackage.name.equals(this.name))
        {
            throw new IllegalArgumentException();
        }
        String[] thisPath = getPath(this.ver);
        String[] thatPath = getPath(linuxPackage.ver);
        int q = comparePath(thatPath, thisPath);
        if (q != 0)
        {
            return q;
        }
        thisPath = getPath(this.rel);
        thatPath = getPath(linuxPackage.rel);
        q = comparePath(thatPath, thisPath);
        return q;
    }

    /**
     * Returns -1, 0 or 1 for the first path against the second. The shorter path is padded with
     * "0", so 1.2 equals 1.2.0.
     */
    private int comparePath(String[] thisPath, String[] thatPath)
    {

        // pad the shorter path with "0" segments so both have the same length
        List<String> thisPathList = new ArrayList<>(Arrays.asList(thisPath));
        List<String> thatPathList = new ArrayList<>(Arrays.asList(thatPath));
        while (thisPathList.size() < thatPathList.size())
        {
            thisPathList.add("0");
        }
        while (thatPathList.size() < thisPathList.size())
        {
            thatPathList.add("0");
        }

        // compare all segments.
        for (int i = 0; i < thisPathList.size(); i++)
        {
            final String thisSeg = thisPathList.get(i);
            final String thatSeg = thatPathList.get(i);
            Integer thisSegVal = null;
            Integer thatSegVal = null;
            try
            {
                thisSegVal = Integer.parseInt(thisSeg);
            }
            catch (NumberFormatException e)
            {
            }
            try
            {
                thatSegVal = Integer.parseInt(thatSeg);
            }
            catch (NumberFormatException e)
            {
            }
            // Segments compare as numbers when both parse as int (9 < 10). Otherwise both compare
            // as strings, so "10" sorts before "9a".
            if (thisSegVal != null && thatSegVal != null)
            {
                if (thisSegVal < thatSegVal)
                {
                    return -1;
                }
                else if (thisSegVal > thatSegVal)
                {
                    return 1;
                }
            }
            else
            {
                if (thisSeg.compareTo(thatSeg) < 0)
                {
                    // this segment is less than that segment
                    return -1;
                }
                else if (thisSeg.compareTo(thatSeg) > 0)
                {
                    // this segment is greater than that segment
                    return 1;
                }
            }
        }
        return 0;
    }

    private String[] getPath(String string)
    {
        // Splits on literal dots; a null version or release throws NullPointerException here.
        return string.split("\\.");
    }
}
