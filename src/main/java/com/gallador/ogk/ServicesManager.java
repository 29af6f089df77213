/*
 * Keeps one shared, ordered list of Service objects and forwards each activity lifecycle call to
 * every one of them in the order they were added. Services can be found again by type through
 * getService.
 */
package com.gallador.ogk;

import android.content.Intent;
import android.os.Bundle;

import java.util.ArrayList;

public class ServicesManager {

    private static ServicesManager instance = new ServicesManager();

    private ArrayList<Service> services = new ArrayList<Service>();

    private ServicesManager() {}

    public void addService(Service s) {
        // init runs before the service is added to the list, so a service whose init throws is
        // never registered.
        s.init();
        services.add(s);
    }

    public <T extends Service> T getService(Class<T> clss) {

        for (Service service : services) {
            // isInstance also matches subclasses, so the first service added that is of the class
            // or a subtype wins. The result is null when none matches.
            if (clss.isInstance(service))
                return (T)service;
        }

        return null;
    }

    public static ServicesManager getInstance() {
        return instance;
    }

    //method overrides/delegates

    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        for (Service service : services)
            service.onActivityResult(requestCode, resultCode, data);
    }

    public void onCreate(Bundle savedInstanceState)
    {
        for (Service service : services)
            service.onCreate(savedInstanceState);
    }

    public void onDestroy()
    {
        for (Service service : services)
            service.onDestroy();
    }

    public void onPause()
    {
        for (Service service : services)
            service.onPause();
    }

    public void onResume()
    {
        for (Service service : services)
            service.onResume();
    }

    public void onSaveInstanceState(Bundle outState)
    {
        for (Service service : services)
            service.onSaveInstanceState(outState);
    }

    public void onStart()
    {
        for (Service service : services)
            service.onStart();
    }

    public void onStop()
    {
        for (Service service : services)
            service.onStop();
    }
}
