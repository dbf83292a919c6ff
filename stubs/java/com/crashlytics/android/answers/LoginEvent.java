// Stand-in for the Answers SDK, which no registry serves: see stubs/README.md.
package com.crashlytics.android.answers;

public class LoginEvent {
}
