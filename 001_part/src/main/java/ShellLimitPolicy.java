/**
 * Soft or hard shell limit, named as in /etc/security/limits.conf; option is bash's ulimit letter.
 */
public enum ShellLimitPolicy {
    soft("S"), hard("H");

    public final String option;

    ShellLimitPolicy(String option) {
        this.option = option;
    }
}
