/*
 * Reads and writes one StructConfMirrorHA to a text file. ReadFile skips lines until the struct
 * recognises its own header line, then hands the rest of the reader to the struct's parser.
 * WriteFile recreates the file from the struct's serialised form. SetValue routes a key path into
 * the struct and turns a false result into an exception. The methods return 0 from the struct on
 * success, -1 when the file is missing or cannot be created, opened or closed, and -2 when opening
 * for read fails.
 */
package mha.json;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;

import mha.json.struct.StructConfMirrorHA;

import sys.ActTool;

/**
 *     说    明: json文件
 */
public class JsonFile
{
    private StructConfMirrorHA m_mirrorha = new StructConfMirrorHA();
    private String m_filePath = "";
    public JsonFile(String filePath)
    {
        if(filePath != null)
        {
            // A null path keeps the initial value of m_filePath, and any surrounding whitespace is
            // removed.
            m_filePath = filePath.trim();
        }
    }
    
    public int ReadFile()
    {
        File f = new File(m_filePath);
        // Only an existing regular file is read; a directory or a missing path returns -1 without
        // touching the struct.
        if(f.isFile() && f.exists())
        {
            BufferedReader in = null;
            try
            {
                in = new BufferedReader(new InputStreamReader(new FileInputStream(f)));
            }
            catch (FileNotFoundException e1)
            {
                ActTool.PrintException(e1);
                return -2;
            }
            try
            {
                // Positions the reader just after the struct's header line, which isThis may match
                // with or without brackets. If no line matches, the reader ends up at end of input
                // and the struct's parser then sees no lines.
                while(true)
                {
                    String line = in.readLine();
                    if(line == null)
                    {
                        break;
                    }
                    line = line.trim();
                    if(m_mirrorha.isThis(line))
                    {
                        break;
                    }
                }
            }
            catch (IOException e)
            {
                // A read error is only logged, and parsing still goes ahead from wherever the
                // reader stopped.
                ActTool.PrintException(e);
            }
            int ret = m_mirrorha.ReadFromFile(in);
            try
            {
                in.close();
            }
            catch (IOException e)
            {
                ActTool.PrintException(e);
            }
            return ret;
        }
        return -1;
    }
    
    public int WriteFile(String newPath)
    {
        // Passing null writes back to the path given at construction.
        final File f = new File(newPath != null ? newPath : m_filePath);
        if(!f.exists())
        {
            try {
                f.createNewFile();
            } catch (IOException e) {
                ActTool.PrintException(e);
                return -1;
            }
        }
        int ret = 0;
        BufferedWriter out = null;
        try {
            // FileOutputStream truncates the file, so the previous content is fully replaced by
            // the struct's output.
            out = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(f)));
        } catch (FileNotFoundException e) {
            ActTool.PrintException(e);
             return -1;
        }
        ret = m_mirrorha.WriteToFile(out);
        try
        {
            // Closing flushes the buffered output, so a failure here makes the result -1 even when
            // WriteToFile returned 0.
            out.close();
        }
        catch (IOException e)
        {
            ActTool.PrintException(e);
            ret = -1;
        }
        return ret;
    }
    
    public void SetValue(String key, String value) throws Exception
    {
        if(!m_mirrorha.SetValue(key, value))
        {
            throw new Exception("Set conf value faild.[" + key + "=" + value + "]");
        }
    }
}
