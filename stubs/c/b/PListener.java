// Stand-in for the Bmob pay SDK (billing): the listener a payment reports to.
package c.b;

public interface PListener {

    void orderId(String orderId);

    void succeed();

    void fail(int code, String reason);

    void unknow();
}
