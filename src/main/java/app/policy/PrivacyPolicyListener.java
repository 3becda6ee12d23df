package app.policy;

/**
 * Hears the user's answer to the privacy policy: onStart when accepted (the app may start its
 * services), onStop when refused.
 */
public interface PrivacyPolicyListener {

    void onStart();

    void onStop();
}
