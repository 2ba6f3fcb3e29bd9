package app.tracking;

import android.renderscript.Allocation;

/**
 * Sink that accepts a RenderScript {@link Allocation} for processing.
 */
public interface AllocationSink
{
	/**
	 * Consumes the given allocation.
	 *
	 * @param allocation Allocation to consume
	 */
	void accept(Allocation allocation);
}
