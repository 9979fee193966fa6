/*
 * Wraps the native library "activatejar" for Java callers. The static initializer loads the
 * library, and each operation is a static native method with no Java body. Three enums give each
 * constant a fixed int code through value(), and ICallback is the type the caller supplies to
 * initial to receive typed message strings.
 */
package mha;

public class GreenActivation
{
    static{
        // Runs once when the class is first initialised. If the library cannot be found,
        // System.loadLibrary throws UnsatisfiedLinkError, class initialisation fails, and none of
        // the native methods below can be called.
        System.loadLibrary("activatejar");
    }
    
    /**
     * 消息类型
     */
    public enum MSG_TYPE
    {
        GA_MSG_TYPE_INFO(0), // 一般消息
        GA_MSG_TYPE_WARN(1), // 警告消息
        GA_MSG_TYPE_ERROR(2), // 错误消息
        GA_MSG_TYPE_UNKNOWN(3); // 未知消息

        /**
         * Each constant's code is fixed in its constructor, so reordering the constants does not
         * change what value() returns, but changing a number does.
         */
        private int value;

        private MSG_TYPE(int value)
        {
            this.value = value;
        }

        public int value()
        {
            return value;
        }
    }
 
    /**
     * 激活类型
     */
    public enum ACTIVATION_TYPE
    {
        ACTIVATION_TYPE_NONE(0), // 缺省值
        ACTIVATION_TYPE_UNKONWN(1), // 未知激活方式
        ACTIVATION_TYPE_ACTIVE(2), // 简单激活
        ACTIVATION_TYPE_STANDBY(3); // 待机激活

        private int value;

        private ACTIVATION_TYPE(int value)
        {
            this.value = value;
        }

        public int value()
        {
            return value;
        }
    }
    
    /**
     * 取消激活类型
     */
    public enum INACTIVATION_TYPE
    {
        INACTIVATION_TYPE_INTERRUPT(0), // 取消本次激活
        INACTIVATION_TYPE_CLEAR(1), // 将绿色加速插件已配置好的参数清除，相当于未激活过
        INACTIVATION_TYPE_COMPLETE(2); // 将绿色加速插件已完成工作的参数制空，
                                        // 相当于未激活但能接受所有激活方式进行激活(使用激活码)

        private int value;

        private INACTIVATION_TYPE(int value)
        {
            this.value = value;
        }

        public int value()
        {
            return value;
        }
    }
    
    /**
     * 回调接口
     */
    public interface ICallback
    {
        /**
         * iType is one of the four MSG_TYPE constants above, and sMsg is the message text.
         */
        public void callback(MSG_TYPE iType, String sMsg);
    }
    
    /**
     * JNI binds these methods by the fully qualified class and method names, so renaming the
     * package, the class or any of these methods breaks the link to the library.
     */
    public static native int initial(int emodule, final ICallback cb, String sInstanceID);
    
    public static native int check(String sPlayer);
    
    public static native int convert(String sPlayer);
    
    /**
     * The trailing parameters arrive in the native side as a single Object array.
     */
    public static native int activation(ACTIVATION_TYPE act_type, final Object... activation_Params);
    
    public static native int inactivation(final INACTIVATION_TYPE inact_type);
    
    public static native int startService();
    
    public static native void destory();
    
    public static final int COMM_NO = 1;


}
