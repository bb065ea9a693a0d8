/*
 * Mutable record of one user's values; the dashboard and payout code change its fields in place.
 */
package de.fenlanor.captchasolver.ui;

public class User {
    public int ID;
    public String API_Key;
    public int Scratches;
    public Boolean HasRef;
    public int Diamonds;
    public double LastLogin;
    public double LastVideo;
    public boolean extadialog = false;
}
