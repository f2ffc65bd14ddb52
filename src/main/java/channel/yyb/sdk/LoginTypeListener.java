package channel.yyb.sdk;

/**
 * Receives the sign-in platform the player picked: "QQ" or "WX".
 */
public interface LoginTypeListener {

    void getLoginType(String type);
}
