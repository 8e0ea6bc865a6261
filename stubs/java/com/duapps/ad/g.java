// Stand-in for the DU Ad Platform's native ad (obfuscated name g): a type the mediation SDK could hand over; never made here.
package com.duapps.ad;

public abstract class g {
    /** Title. */
    public abstract String h();

    /** Short description. */
    public abstract String i();

    /** Icon URL. */
    public abstract String j();

    /** Image URL. */
    public abstract String k();

    /** Call to action. */
    public abstract String l();
}
