package config;

/** Router settings shared by every PrinodorContext. */
public final class RouteConfig {
}
