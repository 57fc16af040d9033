/*
 * Writes a count of eight values: an int, then three nested records that each write their own
 * count and fields, then two counted lists, a byte array and a long. Changing the set of writes
 * means changing fieldCount to match.
 */
package com.tendcloud.tenddata.entity;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * 事件日志
 */
public class h implements e
{
    public int a = -1;
    /**
     * The nested records and lists start non-null, so a() can write them without null checks.
     */
    public g b = new g();
    public d c = new d();
    public f d = new f();
    public List e = new ArrayList();
    public List f = new ArrayList();
    public byte[] g = new byte[0];
    public long h;
    
    @Override
    public void a(com.tendcloud.tenddata.b.a output) throws IOException
    {
        int fieldCount = 8; 
        
        //写结构体开始
        output.b(fieldCount);
        
        //写数据
        output.a(a);
        output.a(b);
        output.a(c);
        output.a(d);
        
        output.b(e.size());        
        for(Iterator itr = e.iterator(); itr.hasNext();) 
        {
            // Elements of e must be c and elements of f must be a; anything else fails the cast
            // while writing.
            c ar=(c)itr.next();
            output.a(ar);
        }
        
        output.b(f.size());
        for(Iterator itr = f.iterator(); itr.hasNext();) 
        {
            a ae = (a)itr.next();
            output.a(ae);
        }

        output.a(g);
        output.a(h);
    }
    
    @Override
    public String toString() 
    {
        return "Event{" + a + "," + b + "," + c + "," + d + "," +
               e + "," + f + "," + g + "," + h + "}";
    }
}
