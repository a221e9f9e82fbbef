package com.fenvelin.apps.belveria;

import com.fenvelin.libs.app.App;

/**
 * The app's Application.
 */
public class BelveriaApp extends App {
}
