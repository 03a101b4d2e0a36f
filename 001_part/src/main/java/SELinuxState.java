/**
 * The three SELinux modes. valueOf matches constant names exactly against command output and XML
 * text.
 */
public enum SELinuxState {
    Disabled, Enforcing, Permissive
}
