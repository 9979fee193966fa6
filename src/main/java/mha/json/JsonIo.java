/*
 * Base class for a line-based settings format built from key=value lines and bracketed section
 * markers, where values may optionally be stored as hex. Each subclass fills m_conf: entry 0 is
 * the section's own marker, and the later entries are plain keys or nested section types.
 * ReadFromFile consumes lines until it meets its own marker again and builds a child object,
 * through reflection, for each nested marker. WriteToFile emits the marker, the entries and the
 * children, then the marker again, so its output reads back the same way. SetValue and GetValue
 * address values by dotted paths with optional child selectors.
 */
package mha.json;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.util.Vector;

import rose.util.RoseTools;

import sys.ActTool;

/**
 *     说    明: json操作公共类
 */
public class JsonIo
{
    /**
     * Inner (non-static) class, so instances exist only inside a JsonIo and are built in subclass
     * field initialisers. An entry is a value entry when value is non-null, and a section entry
     * when value is null and itemClass is set.
     */
    public class JsonItem
    {
        // 层级
        public int level = 0;
        // 键
        public String key = "";
        // 值
        public Object value = null;
        // 值是否经过十六进制编码
        public boolean isValueEncode = false; 
        // 是否是一个区段(类名)
        public Class<? extends JsonIo> itemClass = null;
        // 这个区段的列表
        public Vector<JsonIo> itemList = new Vector<JsonIo>(0, 1);
        
        /**
         * 非section字段
         * @param level  层级（0=阶梯数）
         * @param key    键名
         * @param value  键值对应的值
         */
        public JsonItem(int level, String key, String value)
        {
            this(level, key, value, false, null);
        }
        /**
         * 非section字段
         * @param level  层级（0=阶梯数）
         * @param key    键名
         * @param value  键值对应的值
         * @param isValueEncode   值是否经过十六进制编码
         */
        public JsonItem(int level, String key, String value, boolean isValueEncode)
        {
            this(level, key, value, isValueEncode, null);
        }
        
        public JsonItem(int level, String key, Class<? extends JsonIo> itemClass)
        {
            this(level, key, null, false, itemClass);
        }
        
        private JsonItem(int level, String key, String value, boolean isValueEncode, Class<? extends JsonIo> itemClass)
        {
            if(key == null)
            {
                throw new NullPointerException("JsonItem key not be null");
            }
            // At least one of value and itemClass must be given. The itemClass constructor passes
            // a null value, which always yields a section entry.
            if(value == null && itemClass == null)
            {
                throw new NullPointerException("JsonItem value or itemClass not be null");
            }
            this.level = level;
            this.key = key;
            this.value = value;
            this.isValueEncode = isValueEncode;
            this.itemClass = itemClass;
        }
        
        public boolean isSection()
        {
            return value == null && itemClass != null;
        }
        
        public boolean isThis(String key)
        {
            // Strips at most one leading '[' and one trailing ']', so "[NODE]", "[NODE", "NODE]"
            // and "NODE" all match the key NODE. Matching is exact and case-sensitive.
            if(key.startsWith("["))
            {
                key = key.substring(1);
            }
            if(key.endsWith("]"))
            {
                key = key.substring(0, key.length() - 1);
            }
            return this.key.equals(key);
        }
        
        @Override
        public String toString()
        {
            String str = "";
            // Indents with one tab per level. For example, level 2, key "IP" and value "x" give
            // "\t\tIP=x", and a level-1 section keyed NODE gives "\t[NODE]".
            for(int i = 0; i < level; ++i)
            {
                str += "\t";
            }
            if(isSection())
            {
                str += "[" + key + "]";
            }
            else
            {
                String wv = "" + value;
                if(isValueEncode)
                {
                    // Uses the platform default charset; ReadFromFile reverses this with decodeHex
                    // and new String, so the text round-trips on the same platform.
                    wv = RoseTools.encodeHex(value.toString().getBytes());
                }
                str += key + "=" + wv;
            }
            return str;
        }
    }
    
    /**
     * 子类必须把实现部分替换成如下:
     * protected JsonItem[] m_conf = {  new JsonItem(0, "KEY", "VALUE"),
     *                                  new JsonItem(1, "JSON_KEY1", "JSON_VALUE1"),
     *                                  new JsonItem(1, "JSON_KEY2", "JSON_VALUE2"),
     *                                  new JsonItem(1, "JSON_KEY3", JSON_KEY3_IMPL.class),
     *                                  ...
     *                               };
     * 说明: KEY是输入过程中的标识，JSON_KEY*是该json文件里原有的键(可以有多个)，JSON_VALUE*是该json文件里原有的值(可以有多个),
     *       new JsonItem(1, "JSON_KEY3", JSON_KEY3_IMPL.class),子类还必须构造该JSON_KEY3_IMPL
     */
    protected JsonItem[] m_conf = null;
    
    public boolean isThis(String key)
    {
        // Requires a subclass to have set m_conf with its marker at index 0.
        return m_conf[0].isThis(key);
    }
    
    public int ReadFromFile(BufferedReader in)
    {
        // The caller must already have consumed this section's opening marker. Because the same
        // marker is written at both ends, meeting it again closes the section; end of input also
        // ends it with result 0.
        while(true)
        {
            String line = null;
            try
            {
                line = in.readLine();
            }
            catch (IOException e)
            {
                ActTool.PrintException(e);
                return -1;
            }
            if(line == null)
            {
                break;
            }
            line = line.trim();
            // 不要注释
            int index = line.indexOf("#");
            // Everything from the first '#' onward is dropped, inside a value as well, so "IP=a#b"
            // is read as value "a".
            if(index >= 0)
            {
                line = line.substring(0, index);
            }
            // 不要空行
            if(line.length() <= 0)
            {
                continue;
            }
            // 检查key和value
            String key = null;
            String value = null;
            index = line.indexOf("=");
            // The line is split only at its first '=' and only when that '=' is not at position 0.
            // For example, "K=a=b" gives key "K" and value "a=b", while "=x" is treated entirely
            // as a key. Spaces around '=' are kept, so "K = v" does not match key "K".
            if(index > 0)
            {
                key = line.substring(0, index);
                value = line.substring(index + 1);
            }
            else
            {
                key = line;
            }
            // 判断是不是key(section返回的是自己)
            if(isThis(key))
            {
                break;
            }
            // 从解析表中搜索
            for (int i = 1; i < m_conf.length; i++)
            {
                JsonItem item = m_conf[i];
                if(item.isThis(key))
                {
                    // A marker line with no '=' creates a fresh child, which needs an accessible
                    // no-arg constructor, and the child reads up to its own closing marker.
                    // Repeated sections accumulate in itemList in file order. If instantiation
                    // fails, this is only logged, and the child's lines are then scanned at this
                    // level.
                    if(item.isSection() && value == null)
                    {
                        try {
                            JsonIo newItem = item.itemClass.newInstance();
                            if(newItem.ReadFromFile(in) != 0)
                            {
                                return -1;
                            }
                            item.itemList.add(newItem);
                        } catch (InstantiationException e) {
                            ActTool.PrintException(e);
                        } catch (IllegalAccessException e) {
                            ActTool.PrintException(e);
                        }
                    }
                    else if(!item.isSection() && value != null)
                    {
                        if(item.isValueEncode)
                        {
                            item.value = new String(RoseTools.decodeHex(value));
                        }
                        else
                        {
                            item.value = value;
                        }
                    }
                    break;
                }
            }
        }
        return 0;
    }

    // 区段部分
    protected void WriteJsonItem(JsonItem item, BufferedWriter out) throws IOException
    {
        // Section markers are always written. Value entries that are empty are omitted, so on
        // read-back those entries keep their table defaults.
        if(item.isSection() || (item.value != null && !item.value.equals("")))
        {
            out.write(item.toString());
            out.newLine();
        }
    }
    
    protected void WriteSection(BufferedWriter out) throws IOException
    {
        WriteJsonItem(m_conf[0], out);
    }
    
    public int WriteToFile(BufferedWriter out)
    {
        // Writes in table order and recurses into every child, each wrapped in its own markers. A
        // section entry with no children writes nothing, and any child failure stops the write
        // with -1.
        try {
            WriteSection(out);
            for (int i = 1; i < m_conf.length; ++i)
            {
                JsonItem item = m_conf[i];
                if(item.isSection() && item.itemList.size() > 0)
                {
                    for (JsonIo ioItem : item.itemList)
                    {
                        if(ioItem.WriteToFile(out) != 0)
                        {
                            return -1;
                        }
                    }
                }
                else if(!item.isSection())
                {
                    WriteJsonItem(item, out);
                }
            }
            // Writes the same marker again as the closing line that ReadFromFile uses to stop.
            WriteSection(out);
        } catch (IOException e) {
            ActTool.PrintException(e);
            return -1;
        }
        return 0;
    }

    protected String GetKeyValue(String key)
    {
        if(key == null)
        {
            throw new java.lang.NullPointerException("GetKeyValue not be null");
        }
        // Looks only at value entries of this level, starting after the marker, and returns the
        // first match. It returns null when no such key exists.
        for (int i = 1; i < m_conf.length; i++)
        {
            JsonItem item = m_conf[i];
            if(!item.isSection() && item.isThis(key))
            {
                return item.value.toString();
            }
        }
        return null;
    }
    
    protected boolean SetKeyValue(String key, String value)
    {
        if(key == null || value == null)
        {
            throw new java.lang.NullPointerException("SetKeyValue not be null");
        }
        // Only replaces an existing entry's value and never adds a key, so an unknown key gives
        // false.
        for (int i = 1; i < m_conf.length; i++)
        {
            JsonItem item = m_conf[i];
            if(!item.isSection() && item.isThis(key))
            {
                item.value = value;
                return true;
            }
        }
        return false;
    }
    
    protected JsonIo GetChildSection(String key, int index)
    {
        for (int i = 1; i < m_conf.length; i++)
        {
            JsonItem conf = m_conf[i];
            // Only the first section entry with this key is searched. The result is null when the
            // key is absent or the section has no more than index children.
            if(conf.isSection() && conf.isThis(key))
            {
                if(conf.itemList.size() > index)
                {
                    return conf.itemList.get(index);
                }
                break;
            }
        }
        return null;
    }
    
    protected JsonIo GetChildSection(String key, String childKey, String childValue)
    {
        for (int i = 1; i < m_conf.length; i++)
        {
            JsonItem conf = m_conf[i];
            if(conf.isSection() && conf.isThis(key))
            {
                for (JsonIo io : conf.itemList)
                {
                    // When RoseTools.IsNull accepts childKey, the first child is returned without
                    // comparing anything. Otherwise the first child whose childKey value equals
                    // childValue is returned.
                    if(RoseTools.IsNull(childKey))
                    {
                        return io;
                    }
                    String v = io.GetKeyValue(childKey);
                    if(v != null && v.equals(childValue))
                    {
                        return io;
                    }
                }
                break;
            }
        }
        return null;
    }

    protected JsonItem GetConf(String key)
    {
        for (int i = 1; i < m_conf.length; i++)
        {
            JsonItem conf = m_conf[i];
            // Matches value entries and section entries alike.
            if(conf.isThis(key))
            {
                return conf;
            }
        }
        return null;
    }

    // isSet: true为赋值false为取值
    private Object Inner_SetGetValue(String keyPath, String value, boolean isSet)
    {
        String path = "";
        // A path is split at its first '.', so selectors cannot contain a dot. For "NODE:1.IP",
        // path is "NODE:1", nextPath is "IP", childIndex is 1, and the lookup becomes
        // GetChildSection("NODE", 1) followed by resolving "IP" inside that child. For
        // "NODE:NAME=a.IP", the child whose NAME equals "a" is chosen instead.
        int index = keyPath.indexOf(".");
        if(index > 0)
        {
            path = keyPath.substring(0, index);
        }
        // 最后的值
        if(RoseTools.IsNull(path))
        {
            // A path with no '.', or with '.' at position 0, is treated as a key at this level.
            return isSet ? SetKeyValue(keyPath, value) : GetKeyValue(keyPath);
        }
        
        // 往下一层
        String nextPath = keyPath.substring(index + 1);
        String childKey = "";
        String childValue = "";
        int childIndex = -1;
        index = path.indexOf(":");
        if(index > 0)
        {
            String tmp = path.substring(index + 1);
            path = path.substring(0, index);
            index = tmp.indexOf("=");
            if(index > 0)
            {
                childKey = tmp.substring(0, index);
                childValue = tmp.substring(index + 1);
            }
            else
            {
                // A selector that is neither key=value nor an integer makes Integer.valueOf throw
                // NumberFormatException.
                childIndex = Integer.valueOf(tmp);
            }
        }
        JsonIo child = null;
        if(childIndex >= 0)
        {
            child = GetChildSection(path, childIndex);
        }
        else
        {
            child = GetChildSection(path, childKey, childValue);
        }
        if(child != null)
        {
            return child.Inner_SetGetValue(nextPath, value, isSet);
        }
        
        // When a set finds no child and the selector was not key=value, a new child is appended
        // and the rest of the path is set there. So "NODE:5.IP" with fewer children appends one
        // child rather than filling position 5, and the appended child stays even if that set
        // returns false.
        if(isSet)
        {
            if(RoseTools.IsNull(childKey))
            {
                JsonItem conf = GetConf(path);
                if(conf != null)
                {
                    try {
                        child = conf.itemClass.newInstance();
                        conf.itemList.add(child);
                        return child.SetValue(nextPath, value);
                    } catch (InstantiationException e) {
                        ActTool.PrintException(e);
                    } catch (IllegalAccessException e) {
                        ActTool.PrintException(e);
                    }
                }
            }
            return false;
        }
        else
        {
            return null;
        }
    }

    public boolean SetValue(String keyPath, String value)
    {
        // The set branch always returns a Boolean and the get branch a String or null, which makes
        // these casts match.
        return (Boolean)Inner_SetGetValue(keyPath, value, true);
    }
    
    public String GetValue(String keyPath, String value)
    {
        return (String) Inner_SetGetValue(keyPath, value, false);
    }

    public String GetInvalidItem()
    {
        // Returns the dotted path to the first empty value entry, searching depth-first, or null
        // if every entry is filled. For example, root marker MHA, child NODE and an empty IP give
        // "MHA.NODE.IP"; the path does not say which child it came from.
        String str = m_conf[0].key + ".";
        for (int i = 1; i < m_conf.length; i++)
        {
            JsonItem item = m_conf[i];
            if(item.isSection())
            {
                for (JsonIo child : item.itemList)
                {
                    String childStr = child.GetInvalidItem();
                    if(childStr != null)
                    {
                        return str + childStr;
                    }
                }
            }
            else if(item.value == null || item.value.toString().length() <= 0)
            {
                return str + item.key;
            }
        }
        return null;
    }
    
    @Override
    public String toString()
    {
        // Unlike WriteToFile, prints the marker only once and includes empty values, and children
        // appear through their own toString.
        String str = m_conf[0].toString() + "\n";
        for (int i = 1; i < m_conf.length; ++i)
        {
            if(m_conf[i].isSection())
            {
                for (JsonIo item : m_conf[i].itemList)
                {
                    str += item.toString() + "\n";
                }
            }
            else
            {
                str += m_conf[i].toString() + "\n";
            }
        }
        return str;
    }
}
