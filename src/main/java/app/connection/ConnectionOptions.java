/*
 * Options value handed to a Play services API. The constructor stores fixed defaults whatever it
 * is given, so every instance, DEFAULT included, carries the same state. equals accepts any
 * ConnectionOptions and hashCode yields one constant, so all instances are interchangeable as
 * keys.
 */
package app.connection;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.internal.Objects;

import kotlin.jvm.internal.DefaultConstructorMarker;

public final class ConnectionOptions implements Api.ApiOptions.Optional {
    /**
     * Shared instance. The argument list follows the fields in declaration order, but the
     * constructor ignores it, so any other instance equals this one.
     */
    public static final ConnectionOptions DEFAULT = new ConnectionOptions(false, false, null, false, null, null, false, null, null, null);

    private final boolean firstFlag;
    private final boolean secondFlag;
    private final String firstText;
    private final boolean thirdFlag;
    private final boolean fourthFlag;
    private final String secondText;
    private final String thirdText;
    private final Long firstNumber;
    private final Long secondNumber;

    // Every field takes its default value, whatever is passed in.
    ConnectionOptions(boolean firstFlag, boolean secondFlag, String firstText, boolean thirdFlag, String secondText, String thirdText, boolean fourthFlag, Long firstNumber, Long secondNumber, DefaultConstructorMarker marker) {
        this.firstFlag = false;
        this.secondFlag = false;
        this.firstText = null;
        this.thirdFlag = false;
        this.fourthFlag = false;
        this.secondText = null;
        this.thirdText = null;
        this.firstNumber = null;
        this.secondNumber = null;
    }

    @Override
    public final boolean equals(Object object) {
        if (object == this)
            return true;
        // instanceof is false for null, so equals(null) returns false.
        if (!(object instanceof ConnectionOptions))
            return false;
        // All values are defaults, so only nulls are compared.
        return Objects.equal(null, null) && Objects.equal(null, null) && Objects.equal(null, null) && Objects.equal(null, null) && Objects.equal(null, null);
    }

    @Override
    public final int hashCode() {
        // The nine slots follow field order and hold only the fixed defaults, so every instance
        // passes the same input to Objects.hashCode.
        Object[] values = new Object[9];
        Boolean falseValue = Boolean.FALSE;
        values[0] = falseValue;
        values[1] = falseValue;
        values[2] = null;
        values[3] = falseValue;
        values[4] = falseValue;
        values[5] = null;
        values[6] = null;
        values[7] = null;
        values[8] = null;
        // Objects.hashCode hashes the array element by element, so the same nine values always
        // give the same number.
        return Objects.hashCode(values);
    }
}
