package app.tracking;

import android.renderscript.Allocation;
import android.renderscript.RenderScript;

import app.renderscript.DirectYuvToGrayscaleScript;

/**
 * RenderScript-backed {@link AllocationSink} implementation. A thin
 * wrapper around {@link DirectYuvToGrayscaleScript}.
 */
public class RenderScriptAllocationSink implements AllocationSink
{

	/**
	 * Wrapped RenderScript kernel.
	 */
	private final DirectYuvToGrayscaleScript renderScriptWriter;

	/**
	 * Constructs a sink wrapping the RenderScript handle provided.
	 *
	 * @param rs RenderScript handle
	 */
	public RenderScriptAllocationSink(RenderScript rs)
	{
		// Each sink has its own kernel, bound to the given RenderScript context.
		renderScriptWriter = new DirectYuvToGrayscaleScript(rs);
	}

	/**
	 * Consumes an allocation by running the wrapped kernel on it.
	 *
	 * @param allocation allocation to consume
	 */
	@Override
	public void accept(final Allocation allocation)
	{
		renderScriptWriter.run(allocation);
	}

	/**
	 * Forwards an allocation to the RenderScript kernel wrapper.
	 *
	 * @param allocation allocation to pass on
	 * @return this
	 */
	public AllocationSink enqueue(Allocation allocation)
	{
		// This only sets the kernel input, and nothing runs until accept is called. It returns
		// this so accept can be chained.
		renderScriptWriter.setInputAllocation(allocation);
		return this;
	}

}
