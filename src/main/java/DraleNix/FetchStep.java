/*
 * Runs a new pipeline over the task input and returns its result, after logging any non-empty
 * status message.
 */
package DraleNix;

class FetchStep extends BaseTask  {

	@Override
	protected void prepare() throws Exception {
	
	}
	
	@Override
	protected Chunk process(Chunk chunk) throws Exception {
		
		// Chunks pass through unchanged.
		return chunk;
	}
	
	@Override
	protected Chunk compute() throws Exception {
		
		String errorMessage = context.getStatus().getMessage();
		
		if (StringUtil.isNullOrEmpty(errorMessage) == false) {
			Logger.log(errorMessage, false);
		}
		
		Pipeline pipeline = new Pipeline(input, null);
		return pipeline.start(0).result();
	}
}
