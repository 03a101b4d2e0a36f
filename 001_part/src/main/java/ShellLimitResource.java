/**
 * Shell limit resources, named as in /etc/security/limits.conf; option is bash's ulimit letter.
 */
public enum ShellLimitResource {
    core("c"), data("d"), fsize("f"), memlock("l"), nofile("n"), stack("s"), cpu("t"), nproc("u"), as("v");

    public final String option;

    ShellLimitResource(String option) {
        this.option = option;
    }
}
