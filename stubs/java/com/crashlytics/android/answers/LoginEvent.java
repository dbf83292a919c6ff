// Stand-in for the Answers SDK, which no registry serves: see README.md, "Stand-ins".
package com.crashlytics.android.answers;

public class LoginEvent {
}
