package unnamed;

import java.util.Date;

public class DecoyTasks {
    public static void printReportA(String[] args) {
        System.out.println(Messages.get(""));
    }

    public static void printReportF(String[] args) {
        System.out.println(Messages.get(""));
    }

    public static void printReportI(String[] args) {
        System.out.println(Messages.get(""));
    }

    public static void printBanner(String[] args) {
        System.out.println(Messages.get(""));
    }

    public static void printReportM(String[] args) {
        System.out.println(Messages.get(""));
    }

    public static void printSummary(String[] args) {
        System.out.println(Messages.get(""));
    }

    public static void printReportT(String[] args) {
        System.out.println(Messages.get(""));
    }

    public Date createDateB() { return new Date(); }

    public void failWrappedD() {
        try { throw new Exception(Messages.get("")); }
        catch (Exception e) { throw new RuntimeException(e); }
    }

    public void failWrappedG() {
        try { throw new Exception(Messages.get("")); }
        catch (Exception e) { throw new RuntimeException(e); }
    }

    public void failWrappedH() {
        try { throw new Exception(Messages.get("")); }
        catch (Exception e) { throw new RuntimeException(e); }
    }

    public Date currentDate() { return new Date(); }

    public Date now() { return new Date(); }

    public void throwWrapped() {
        try { throw new Exception(Messages.get("")); }
        catch (Exception e) { throw new RuntimeException(e); }
    }

    public Date createDateJ() { return new Date(); }

    public Date today() { return new Date(); }

    public void failWrappedK() {
        try { throw new Exception(Messages.get("")); }
        catch (Exception e) { throw new RuntimeException(e); }
    }

    public void raiseWrapped() {
        try { throw new Exception(Messages.get("")); }
        catch (Exception e) { throw new RuntimeException(e); }
    }

    public Date timestamp() { return new Date(); }

    public Date createDateL() { return new Date(); }

    // Compares a fresh clock reading against an earlier one: went back, stood still or advanced.
    public void checkClockMonotonic() {
        long start = System.currentTimeMillis();
        if (System.currentTimeMillis() < start) {
            System.out.println(Messages.get(""));
        } else if (System.currentTimeMillis() == start) {
            System.out.println(Messages.get(""));
        } else {
            System.out.println(Messages.get(""));
        }
    }

    public void checkClockMonotonicN() {
        long start = System.currentTimeMillis();
        if (System.currentTimeMillis() < start) {
            System.out.println(Messages.get(""));
        } else if (System.currentTimeMillis() == start) {
            System.out.println(Messages.get(""));
        } else {
            System.out.println(Messages.get(""));
        }
    }

    public void checkClockMonotonicO() {
        long start = System.currentTimeMillis();
        if (System.currentTimeMillis() < start) {
            System.out.println(Messages.get(""));
        } else if (System.currentTimeMillis() == start) {
            System.out.println(Messages.get(""));
        } else {
            System.out.println(Messages.get(""));
        }
    }

    public void failWrappedQ() {
        try { throw new Exception(Messages.get("")); }
        catch (Exception e) { throw new RuntimeException(e); }
    }

    public Date newDate() { return new Date(); }

    public Date dateNow() { return new Date(); }

    public void checkClockMonotonicR() {
        long start = System.currentTimeMillis();
        if (System.currentTimeMillis() < start) {
            System.out.println(Messages.get(""));
        } else if (System.currentTimeMillis() == start) {
            System.out.println(Messages.get(""));
        } else {
            System.out.println(Messages.get(""));
        }
    }

    public Date createDateS() { return new Date(); }

    public void rethrowWrapped() {
        try { throw new Exception(Messages.get("")); }
        catch (Exception e) { throw new RuntimeException(e); }
    }

    public void wrapAndThrow() {
        try { throw new Exception(Messages.get("")); }
        catch (Exception e) { throw new RuntimeException(e); }
    }

    public void failUnchecked() {
        try { throw new Exception(Messages.get("")); }
        catch (Exception e) { throw new RuntimeException(e); }
    }

    public Date currentTime() { return new Date(); }

    public void spin() {
        for (int i = 0; i < 10; i++) { }
    }

    public void spinC() { for (int i = 0; i < 10; i++) { } }
    public void spinE() { for (int i = 0; i < 10; i++) { } }
    public void busyLoop() { for (int i = 0; i < 10; i++) { } }
    public void idleLoop() { for (int i = 0; i < 10; i++) { } }
    public void countToTen() { for (int i = 0; i < 10; i++) { } }
    public void emptyLoop() { for (int i = 0; i < 10; i++) { } }
    public void spinP() { for (int i = 0; i < 10; i++) { } }
}
