/*
 * Settings preset with keyBits 256 and modeCode 136, then set up; clone builds a fresh instance
 * and copies this one's state into it.
 */
package DraleNix;

public class DefaultSettings extends BaseSettings{

    public DefaultSettings(){
        super();

        keyBits = 256;
        modeCode = 136;

        try{
            setup();
        }
        catch (Exception ex){
        }
    }

    @Override
    public Object clone() throws CloneNotSupportedException{
        DefaultSettings clone      = new DefaultSettings();
        copyTo(clone);

        return clone;
    }

}
