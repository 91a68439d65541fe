/*
 * Carries a name and an integer value as a two-field JCE record under tags 0 and 1; clone, display
 * and equals follow the same field order.
 */
package MRSS;

import com.qq.taf.jce.JceDisplayer;
import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;
import com.qq.taf.jce.JceUtil;

public final class Statistic extends JceStruct 
{
    public String name = "";

    public int value = 0;

    public Statistic()
    {
        setName(name);
        setValue(value);
    }

    public void setName(String name)
    {
        this.name = name;
    }

    public void setValue(int value)
    {
        this.value = value;
    }

    @Override
    public Object clone()
    {
        Object o = null;
        try
        {
            o = super.clone();
        }
        catch(CloneNotSupportedException ex)
        {
            assert false; // impossible
        }
        return o;
    }

    @Override
    public void display(StringBuilder sb, int level)
    {
        JceDisplayer _os = new JceDisplayer(sb, level);
        _os.display(name, "sName");
        _os.display(value, "iValue");
    }

    @Override
    public boolean equals(Object o)
    {
        Statistic t = (Statistic) o;
        return (
        JceUtil.equals(name, t.name)
        && JceUtil.equals(value, t.value)
        );
    }

    @Override
    public void readFrom(JceInputStream _is)
    {
        // Both tags are required, so a stream lacking either one makes the reader fail; each value
        // read replaces the field through its setter.
        setName(_is.readString(0, true));
        setValue(_is.read(value, 1, true));
    }

    @Override
    public void writeTo(JceOutputStream _os)
    {
        // These tag numbers must stay equal to those in readFrom, or a written record will not
        // read back into the same fields.
        _os.write(name, 0);
        _os.write(value, 1);
    }

}
