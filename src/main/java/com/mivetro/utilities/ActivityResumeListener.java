/*
 * Called by ActivityFactory each time any of the app's activities resumes.
 */
package com.mivetro.utilities;

public interface ActivityResumeListener
{
    void resume();
}
