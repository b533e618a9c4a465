/*
 * Base for tasks whose run returns an AbstractSapFilter. The setters store name, context and label
 * in protected fields that subclasses can read.
 */
package DraleNix;

abstract class TaskBase {

	protected String name;
	protected TaskContext context;
	protected String label;

	/**
	 * Runs the task.
	 */
	abstract public AbstractSapFilter run() throws Exception;

	public void setContext(TaskContext context) {
		this.context = context;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setLabel(String label) {
		this.label = label;
	}
}
