/*
 * Keeps one static int that any code can set and read; it is 0 until first set.
 */
package de.fenlanor.captchasolver.ui;

public class FragmentHelper {
    private static int _currentFragment;

    public static int GetCurrentFragment(){
        return _currentFragment;
    }
    public static void SetCurrentFragment(int current)
    {
        _currentFragment = current;
    }
}
