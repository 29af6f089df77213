package com.gallador.td2.common;

import com.gallador.castlecreepstd.R;
import com.gallador.cocoskit.OutplayActivity;
import com.gallador.cocoskit.services.GoogleAnalyticsService;
import com.gallador.cocoskit.services.aws.S3InterfaceService;
import com.gallador.ogk.ServicesManager;

/**
 * The activity that the game's Android variants extend: its splash screen and the services every
 * variant runs.
 */
public class TD2ActivityCommon extends OutplayActivity {

    @Override
    public int getResourceForSplashScreen() {
        return R.layout.splash;
    }

    @Override
    public void startServices() {
        super.startServices();
        ServicesManager serviceManager = ServicesManager.getInstance();
        serviceManager.addService(new S3InterfaceService());
        serviceManager.addService(new GoogleAnalyticsService());
    }
}
