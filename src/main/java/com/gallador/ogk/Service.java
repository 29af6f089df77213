package com.gallador.ogk;

import android.content.Intent;
import android.os.Bundle;

/**
 * Base of every service that ServicesManager holds. ServicesManager calls init() when the service is
 * added, then forwards the activity's callbacks; each does nothing unless a subclass overrides it.
 */
public abstract class Service {

    public void init() {}

    public void onActivityResult(int requestCode, int resultCode, Intent data) {}

    public void onCreate(Bundle savedInstanceState) {}

    public void onDestroy() {}

    public void onPause() {}

    public void onResume() {}

    public void onSaveInstanceState(Bundle outState) {}

    public void onStart() {}

    public void onStop() {}
}
