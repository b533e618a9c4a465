/*
 * Wraps a script keyword that runs another operation under a new name, adding preset parameters to
 * its input. One constructor reads the name, the target and the parameter blocks from a parsed
 * KeywordElement, and the other takes them directly. run records the position and brackets execute
 * with enter, fail and leave calls on the ScriptContext. write emits either a plain name or, for a
 * CSharpWriter, a generated call listing the name, the target and the parameter pairs.
 */
package DraleNix;

import java.util.Enumeration;
import java.util.HashMap;

/**
 * Keyword used to alias an operation as another.
 */
public class AliasKeyword implements Keyword
{
    /**
     * Shared definition, used here only to read the alias name from the element.
     */
    final static KeywordDefinition keyword = new KeywordDefinition("alias", null, null, null);


    private String name = null;
    private KeywordElement context;

    // Miscellaneous fields
    protected HashMap<String, ParameterValue> parameters = new HashMap<String, ParameterValue>();
    protected String targetName = "";
    

    public AliasKeyword(KeywordElement context) throws KeywordException
    {
        this.context = context;
        this.name = keyword.readName(context);
        // The target comes from the KeywordTargets map, keyed by the element's key, not from the
        // element's own content.
        this.targetName = KeywordTargets.getMap().get(this.context.getKey());

        // Parse out the parameters (already in the original order)
        try
        {
            for (Enumeration e = context.children.elements();
                e.hasMoreElements();
                /* nothing */)
            {
                // Each child must be a ParameterBlock; a name that repeats keeps only its last
                // value, since put replaces it.
                ParameterBlock blockInformation = (ParameterBlock) e.nextElement();
                String currentName = blockInformation.getName();
                String currentValue = blockInformation.getValue();

                parameters.put(currentName, new ParameterValue(currentValue, this.context));
            }
        }
        catch (ApiException ae)
        {
            // Parse errors are rethrown as a KeywordException carrying the alias name and the
            // element.
            throw new KeywordException(name, "Unable to parse keyword: " + ae.getMessage(), this.context);
        }
        
    }

    public AliasKeyword(String name, String target, String... parameterList) throws KeywordException
    {
        this.name = name;
        this.targetName = target;
        // A synthetic element at position 0 gives the parameter values a context and gives run a
        // position to report.
        this.context = new KeywordElement(name, 0);

        // Parameters are given as name/value pairs
        if (parameterList != null && parameterList.length > 0)
        {
            // parameterList alternates name and value, so it must hold an even count; for example
            // ("a","1","b","2") gives a=1 and b=2.
            for (int i = 0; i < parameterList.length; i += 2)
            {
                parameters.put(parameterList[i], new ParameterValue(parameterList[i + 1], this.context));
            }
        }
    }

    @Override
    public void run(ScriptContext context) throws ApiException
    {
        // The position is set before enter so that a failure is reported at this keyword; fail is
        // called before the exception is rethrown, and leave runs in finally whether execute
        // succeeds or throws.
        context.setPosition(this.context.position);
        context.enter(this);

        try
        {
            execute(this, context);
        }
        catch (ApiException ae)
        {
            context.fail(this, ae);
            throw ae;
        }
        finally
        {
            context.leave(this);
        }
    }

    /**
     * Calls the target operation with the alias parameters added to the input.
     * 
     * @param alias The alias keyword.
     * @param context The script context.
     * @throws ApiException
     */
    public static void execute(AliasKeyword alias, ScriptContext context) throws ApiException
    {
        // The caller's current input is kept so it can be merged into the fresh input after the
        // alias attributes are set.
        ScriptNode caseNode = context.getInput();
        ScriptNode inputNode = context.createInput();

        // Create a new input for the operation with the alias parameters
        Enumeration paramEnumerator = OsUtils.keys(alias.parameters);
        while (paramEnumerator.hasMoreElements())
        {
            String currentKey = (String) paramEnumerator.nextElement();
            ParameterValue currentValue = alias.parameters.get(currentKey);

            // Each parameter is evaluated against the running context, so its value is resolved at
            // call time rather than at parse time.
            inputNode.setAttribute(currentKey, currentValue.evaluate(context));
        }

        // The merge comes after the alias attributes are set, so any overlapping key is resolved
        // by ScriptNode.merge.
        inputNode.merge(caseNode);
        
        // Call the target operation.
        context.invoke(alias.targetName, inputNode, (OperationListener) null, (ScriptNode) null, (ScriptNode) null);
    }

    @Override
    public void write(ScriptWriter writer) throws ApiException
    {
        if (writer instanceof CSharpWriter)
        {
            writeExec((CSharpWriter)writer);
        }
        else
        {
            writer.writeName(getName());
        }
    }

    @Override
    public String getName()
    {
        return name;
    }

    private void writeExec(CSharpWriter tw) throws ApiException
    {
        // Alias parameters
        Object[] args = new Object[2 * parameters.size() + 2];
        // args holds the name and the target, then one key/value pair per parameter; two
        // parameters give 2*2+2 = 6 slots, filled in that order through index.
        int index = 0;

        args[index++] = this.name;
        args[index++] = this.targetName;

        Enumeration paramEnumerator = OsUtils.keys(parameters);
        while (paramEnumerator.hasMoreElements())
        {
            String currentKey = (String) paramEnumerator.nextElement();
            String currentValue = parameters.get(currentKey).toString();

            args[index++] = currentKey;
            args[index++] = currentValue;
        }

        // Emits the Exec prefix, then the generated call, a comma, the context and a closing
        // parenthesis, and ends the statement.
        tw.write("RSBAliasKeyWord.Exec(");
        tw.writeCall("RSBAliasKeyWord", getName(), args).write(", ");
        tw.writeContext().write(")").endStatement();
    }
}
