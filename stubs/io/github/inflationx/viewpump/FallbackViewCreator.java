package io.github.inflationx.viewpump;

/**
 * Stand-in for the ViewPump library's interface of the same name (its library is left out, since
 * the app holds its own InflateRequest in this package): the type InflateRequest carries.
 */
public interface FallbackViewCreator {
}
