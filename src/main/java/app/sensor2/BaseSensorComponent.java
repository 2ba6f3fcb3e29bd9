package app.sensor2;

import app.di.ComponentSupplier;

/**
 * Declares no members and only combines ComponentSupplier with two other interfaces.
 */
abstract public class BaseSensorComponent implements ComponentSupplier, Y3.a_2, c4.a_2 {
}
