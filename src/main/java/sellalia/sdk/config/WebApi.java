/*
 * Holds the SDK's constants: the names of its two properties files, a cache folder path and the
 * server endpoints. Each endpoint is INDEX plus the "sdk/" segment plus a path, so SDK_LOGIN is
 * INDEX followed by sdk/login.
 */
package sellalia.sdk.config;

/**
 * 联网地址封装
 */
public class WebApi {
    public static final String PropertiesName="htInfo.properties";
    public static final String gamePropertiesName="htGame.properties";
    public static final String SDK_CACHA_PATH="/HTCache/";
    public static final String INDEX="https://api.sdk-host.example/";
    /**
     * Every endpoint below is built on this segment, so changing it moves all of them at once.
     */
    private static final String GAME="sdk/";
    public static final String SDK_LOGIN=INDEX+GAME+"login";
    public static final String SDK_REGISTER=INDEX+GAME+"register";
    public static final String SDK_PASSWORD=INDEX+GAME+"modifyPassword.app";
    public static final String INIT=INDEX+GAME+"init";
    public static final String BINDING=INDEX+GAME+"registerAndBind";
    public static final String QUERYPAYTYPE=INDEX+GAME+"queryPayModel.app";
    public static final String CHANNEL_PAY=INDEX+GAME+"channelPayOrder.app";
    public static final String CHANNEL_LOGIN=INDEX+GAME+"loginFromChannel";
    public static final String IDBINDING=INDEX+GAME+"realInfo.app";
}
