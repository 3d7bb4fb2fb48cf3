/*
 * Base for response handlers that run as tasks. setResponse stores a server message, and run
 * passes it to the subclass's handleResponse, then clears it if handling succeeds. run also wakes
 * one thread waiting on the handler's own monitor: before handling when notifyFirst is true, after
 * it when false.
 */
package net.lannevio.copymaster.MFConnection.service.handler;

import net.lannevio.copymaster.MFConnection.service.FxMobileTraderService;
import net.lannevio.copymaster.connection.message.ServerMessage;

public abstract class BaseHandler implements Runnable {
    /**
     * Holds the runtime subclass's simple name, not BaseHandler's.
     */
    public String name = this.getClass().getSimpleName();
    protected FxMobileTraderService service = null;
    protected ServerMessage response = null;

    public BaseHandler(FxMobileTraderService service) {
        this.service = service;
    }

    /**
     * 处理返回结果
     */
    abstract public void handleResponse(ServerMessage response);

    /**
     * 是否先唤醒等待线程
     *
     * @return true：先唤醒等待线程，再处理结果；false：先处理结果，再唤醒等待线程
     */
    abstract public boolean notifyFirst();

    /**
     * 唤醒等待线程后，handler是否还一直等待
     */
    abstract public boolean keepsWaiting();

    public void setResponse(ServerMessage response) {
        this.response = response;
    }

    @Override
    public void run() {
        try {
            if (notifyFirst()) {
                synchronized (this) {
                    this.notify();
                }
            }

            handleResponse(this.response);

            if (this.response != null) {
                this.response = null;
            }

            if (!this.notifyFirst()) {
                synchronized (this) {
                    this.notify();
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            // A failed handling still wakes the waiter when notifyFirst is false, so it is not
            // left blocked; when true, it was already woken before handling.
            if (!this.notifyFirst()) {
                synchronized (this) {
                    this.notify();
                }
            }
        }
    }
}
