/*
 * Handles each request with one RequestHandler, created on the first execute and reused
 * afterwards, after first recording the request key in the session. Any exception from handling is
 * logged under the script id and returned as a FailureResult instead of being thrown.
 */
package DraleNix;

class CachingExecutor extends ScriptExecutor {

	private final ExecutionContext	context;

	private RequestHandler cachedHandler;

	public CachingExecutor(final Scenario scenario, final String scriptId,
			final TaskQueue queue, final ExecutionContext context){
		super(scenario, scriptId, queue);
		this.context = context;
	}

	@Override
    protected ExecutionResult execute( final Request request ){
		// The handler is created lazily from the current session and logger, and later calls keep
		// using this same instance.
		if ( null == cachedHandler ){
			cachedHandler = new RequestHandler( session, logger );
		}

		session.track(request.getKey());

		try{
			return cachedHandler.handle(request);
		}catch(final RuntimeException e){
			final Failure failure = Failure.FACTORY.create(DecodeException
					.from(e));
			logger.log(0, scriptId, ErrorFormatter.format(e));
			return new FailureResult( session, failure );
		}catch(final Exception e){
			final Failure failure = Failure.FACTORY.create(DecodeException
					.from(e));
			logger.log(0, scriptId, failure.getMessage());
			return new FailureResult( session, failure );
		}
	}
}
