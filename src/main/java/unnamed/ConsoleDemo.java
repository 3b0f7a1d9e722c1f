package unnamed;

import java.util.Date;

public class ConsoleDemo {

    // Console output lines
    public static void printBanner(String[] args) {
        System.out.println(Messages.resolve(""));
    }

    public static void printFooter(String[] args) {
        System.out.println(Messages.resolve(""));
    }

    public static void printHeaderThree(String[] args) {
        System.out.println(Messages.resolve(""));
    }

    public static void printSummary(String[] args) {
        System.out.println(Messages.resolve(""));
    }

    public static void printDivider(String[] args) {
        System.out.println(Messages.resolve(""));
    }

    public static void printNotice(String[] args) {
        System.out.println(Messages.resolve(""));
    }

    public static void printWarning(String[] args) {
        System.out.println(Messages.resolve(""));
    }

    public static void printReport(String[] args) {
        System.out.println(Messages.resolve(""));
    }

    public static void printPrompt(String[] args) {
        System.out.println(Messages.resolve(""));
    }

    public void throwRuntimeError() {
        try {
            throw new Exception(Messages.resolve(""));
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    // Compares fresh clock readings against a first reading
    public void verifyClockForward() {
        long firstTick = System.currentTimeMillis();
        if (System.currentTimeMillis() < firstTick) {
            System.out.println(Messages.resolve(""));
        } else if (System.currentTimeMillis() == firstTick) {
            System.out.println(Messages.resolve(""));
        } else {
            System.out.println(Messages.resolve(""));
        }
    }

    public Date createTimestamp() {
        return new Date();
    }

    public void verifyClockBackward() {
        long thirdTick = System.currentTimeMillis();
        if (System.currentTimeMillis() < thirdTick) {
            System.out.println(Messages.resolve(""));
        } else if (System.currentTimeMillis() == thirdTick) {
            System.out.println(Messages.resolve(""));
        } else {
            System.out.println(Messages.resolve(""));
        }
    }

    public void throwWrappedError() {
        try {
            throw new Exception(Messages.resolve(""));
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    public Date createTimestampB() {
        return new Date();
    }

    public void throwChainedError() {
        try {
            throw new Exception(Messages.resolve(""));
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    public void verifyClockReverse() {
        long fifthTick = System.currentTimeMillis();
        if (System.currentTimeMillis() < fifthTick) {
            System.out.println(Messages.resolve(""));
        } else if (System.currentTimeMillis() == fifthTick) {
            System.out.println(Messages.resolve(""));
        } else {
            System.out.println(Messages.resolve(""));
        }
    }

    public void throwRethrownError() {
        try {
            throw new Exception(Messages.resolve(""));
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    public Date createTimestampD() {
        return new Date();
    }

    public void throwNestedError() {
        try {
            throw new Exception(Messages.resolve(""));
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    public void verifyClockJitter() {
        long seventhTick = System.currentTimeMillis();
        if (System.currentTimeMillis() < seventhTick) {
            System.out.println(Messages.resolve(""));
        } else if (System.currentTimeMillis() == seventhTick) {
            System.out.println(Messages.resolve(""));
        } else {
            System.out.println(Messages.resolve(""));
        }
    }

    public void verifyClockDrift() {
        long ninthTick = System.currentTimeMillis();
        if (System.currentTimeMillis() < ninthTick) {
            System.out.println(Messages.resolve(""));
        } else if (System.currentTimeMillis() == ninthTick) {
            System.out.println(Messages.resolve(""));
        } else {
            System.out.println(Messages.resolve(""));
        }
    }

    public void throwAggregateError() {
        try {
            throw new Exception(Messages.resolve(""));
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    public void verifyClockSkewA() {
        long eleventhTick = System.currentTimeMillis();
        if (System.currentTimeMillis() < eleventhTick) {
            System.out.println(Messages.resolve(""));
        } else if (System.currentTimeMillis() == eleventhTick) {
            System.out.println(Messages.resolve(""));
        } else {
            System.out.println(Messages.resolve(""));
        }
    }

    public Date createTimestampC() {
        return new Date();
    }

    public void verifyClockSync() {
        long thirteenthTick = System.currentTimeMillis();
        if (System.currentTimeMillis() < thirteenthTick) {
            System.out.println(Messages.resolve(""));
        } else if (System.currentTimeMillis() == thirteenthTick) {
            System.out.println(Messages.resolve(""));
        } else {
            System.out.println(Messages.resolve(""));
        }
    }

    public void verifyClockStability() {
        long fifteenthTick = System.currentTimeMillis();
        if (System.currentTimeMillis() < fifteenthTick) {
            System.out.println(Messages.resolve(""));
        } else if (System.currentTimeMillis() == fifteenthTick) {
            System.out.println(Messages.resolve(""));
        } else {
            System.out.println(Messages.resolve(""));
        }
    }

    public void verifyClockTick() {
        long seventeenthTick = System.currentTimeMillis();
        if (System.currentTimeMillis() < seventeenthTick) {
            System.out.println(Messages.resolve(""));
        } else if (System.currentTimeMillis() == seventeenthTick) {
            System.out.println(Messages.resolve(""));
        } else {
            System.out.println(Messages.resolve(""));
        }
    }

    public void verifyClockOffset() {
        long nineteenthTick = System.currentTimeMillis();
        if (System.currentTimeMillis() < nineteenthTick) {
            System.out.println(Messages.resolve(""));
        } else if (System.currentTimeMillis() == nineteenthTick) {
            System.out.println(Messages.resolve(""));
        } else {
            System.out.println(Messages.resolve(""));
        }
    }

    public void throwLinkedError() {
        try {
            throw new Exception(Messages.resolve(""));
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    public void throwBoxedError() {
        try {
            throw new Exception(Messages.resolve(""));
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    public Date createTimestampE() {
        return new Date();
    }

    public void verifyClockRate() {
        long twentyFirstTick = System.currentTimeMillis();
        if (System.currentTimeMillis() < twentyFirstTick) {
            System.out.println(Messages.resolve(""));
        } else if (System.currentTimeMillis() == twentyFirstTick) {
            System.out.println(Messages.resolve(""));
        } else {
            System.out.println(Messages.resolve(""));
        }
    }

    // Empty counting loops
    public void spinWaitOne() {
        int ticks = 0;
        while (ticks < 10) {
            ticks++;
        }
    }

    public void spinWaitTwo() {
        int ticks = 0;
        while (ticks < 10) {
            ticks++;
        }
    }

    public void spinWaitThree() {
        int ticks = 0;
        while (ticks < 10) {
            ticks++;
        }
    }

    public void spinWaitFour() {
        int ticks = 0;
        while (ticks < 10) {
            ticks++;
        }
    }

    public void spinWaitFive() {
        int ticks = 0;
        while (ticks < 10) {
            ticks++;
        }
    }

    public void spinWaitSix() {
        int ticks = 0;
        while (ticks < 10) {
            ticks++;
        }
    }

    public void spinWaitSeven() {
        int ticks = 0;
        while (ticks < 10) {
            ticks++;
        }
    }
}
