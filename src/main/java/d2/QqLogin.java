package d2;

/**
 * The kind of LoginService that LoginMode files under its own mode.
 */
public interface QqLogin extends LoginService {
}
