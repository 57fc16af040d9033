/*
 * Serializes an event package through the writer passed to a(): a field count, then three longs,
 * two strings, a counted list of h records, and finally an int. Each h in the list writes its own
 * nested fields, so the list's size goes out before its elements.
 */
package com.tendcloud.tenddata.entity;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * 事件package
 */
public class EventPackage implements e
{
    public long a;
    public long b;
    public long c;
    public String d = "";
    public String e = "";
    public List f = new ArrayList();
    public int g = -1;
    
    @Override
    public void a(com.tendcloud.tenddata.b.a output) throws IOException
    {
        // Must equal the number of top-level values written below. Those are five scalars, the
        // list and g, which makes seven.
        int fieldCount = 7; 
        
        //写结构体开始
        output.b(fieldCount);
        
        //写数据
        output.a(a);
        output.a(b);
        output.a(c);
        output.a(d);
        output.a(e);
        
        output.b(f.size());
        
        for(Iterator itr = f.iterator(); itr.hasNext();) 
        {
            // Each element is cast to h, so any other type in f throws ClassCastException while
            // writing; the local e hides the string field e.
            h e=(h)itr.next();
            output.a(e);
        }
        
        output.a(g);
    }
    
    @Override
    public String toString() 
    {
        return "EventPackage{" + a + "," + b + "," + c + "," +
               d + "," + e + "," + f + "," + g + "}";
    }
}
