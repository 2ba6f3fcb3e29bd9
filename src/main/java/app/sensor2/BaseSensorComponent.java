/*
 * Abstract Hilt service-component type; it declares nothing and only combines its three
 * interfaces.
 */
package app.sensor2;

import app.di.ComponentSupplier;

import dagger.hilt.internal.GeneratedComponent;

abstract public class BaseSensorComponent implements ComponentSupplier, dagger.hilt.android.components.ServiceComponent, GeneratedComponent {
}
