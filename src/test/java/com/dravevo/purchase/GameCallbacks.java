/*
 * Keeps every IOnClient callback, from any thread, as one text line in a blocking queue. Tests
 * then take the lines in arrival order with Next. Each line is the callback's name followed by its
 * arguments, separated by single spaces. Tests split on those spaces, as PurchaseClientGoogleTest
 * does to get a restore token at index 3, so the argument order matters.
 */
package com.dravevo.purchase;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * The game's part: each callback is kept as one line, "OnBuySuccess 0 coin", and printed when asked.
 */
public class GameCallbacks implements IOnClient {

    /**
     * The queue makes adding from ChannelPurchase's worker threads and reading from the test
     * thread work together without extra locking.
     */
    private final BlockingQueue<String> ml_calls = new LinkedBlockingQueue<>();
    private final boolean m_print;

    public GameCallbacks(boolean _print) {
        m_print = _print;
    }

    /* The next callback, waiting up to _seconds for it; null when none came. */
    public String Next(int _seconds) throws InterruptedException {
        return ml_calls.poll(_seconds, TimeUnit.SECONDS);
    }

    /**
     * Ten seconds leaves room for the server's reply to arrive from its worker thread.
     */
    public String Next() throws InterruptedException {
        return Next(10);
    }

    private void Add(String _call) {
        if (m_print)
            System.out.println(_call);
        // A line is printed before it is queued, so a test never reads a line that has not yet
        // been printed.
        ml_calls.add(_call);
    }

    @Override
    public void OnYovoPurchase(boolean _isConnected) {
        Add("OnYovoPurchase " + _isConnected);
    }

    @Override
    public void OnCreateProductInfo(boolean _isDone) {
        Add("OnCreateProductInfo " + _isDone);
    }

    @Override
    public void OnBuySuccess(int _type, String _idProduct) {
        Add("OnBuySuccess " + _type + " " + _idProduct);
    }

    @Override
    public void OnBuyFailed(int _type, String _idProduct) {
        Add("OnBuyFailed " + _type + " " + _idProduct);
    }

    @Override
    public void OnAddRestore(int _type, String _idProduct, String _purchaseToken) {
        // The token goes last, so "OnAddRestore 0 potion abc".split(" ")[3] is "abc".
        Add("OnAddRestore " + _type + " " + _idProduct + " " + _purchaseToken);
    }

    @Override
    public void OnAddRestoreFinish(boolean _isDone) {
        Add("OnAddRestoreFinish " + _isDone);
    }
}
