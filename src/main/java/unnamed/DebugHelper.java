package unnamed;

import java.util.Date;

public class DebugHelper {
    public static void printMessageA(String[] args) {
        System.out.println(Messages.decode(""));
    }

    public static void printMessageB(String[] args) {
        System.out.println(Messages.decode(""));
    }

    public static void printMessageC(String[] args) {
        System.out.println(Messages.decode(""));
    }

    public static void printMessageE(String[] args) {
        System.out.println(Messages.decode(""));
    }

    public static void printMessageKaituozhe(String[] args) {
        System.out.println(Messages.decode(""));
    }

    public static void printMessageLaoying(String[] args) {
        System.out.println(Messages.decode(""));
    }

    public static void printMessageT(String[] args) {
        System.out.println(Messages.decode(""));
    }

    public void compareClockBuxingzhe() {
        long start = System.currentTimeMillis();
        if (System.currentTimeMillis() < start) {
            System.out.println(Messages.decode(""));
        } else if (System.currentTimeMillis() == start) {
            System.out.println(Messages.decode(""));
        } else {
            System.out.println(Messages.decode(""));
        }
    }

    public void compareClockD() {
        long start = System.currentTimeMillis();
        if (System.currentTimeMillis() < start) {
            System.out.println(Messages.decode(""));
        } else if (System.currentTimeMillis() == start) {
            System.out.println(Messages.decode(""));
        } else {
            System.out.println(Messages.decode(""));
        }
    }

    public void throwWrappedF() {
        try {
            throw new Exception(Messages.decode(""));
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    public Date getDateG() {
        return new Date();
    }

    public void throwWrappedH() {
        try {
            throw new Exception(Messages.decode(""));
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    public void compareClockHuixiong() {
        long start = System.currentTimeMillis();
        if (System.currentTimeMillis() < start) {
            System.out.println(Messages.decode(""));
        } else if (System.currentTimeMillis() == start) {
            System.out.println(Messages.decode(""));
        } else {
            System.out.println(Messages.decode(""));
        }
    }

    public void throwWrappedJ() {
        try {
            throw new Exception(Messages.decode(""));
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    public Date getDateJuejin() {
        return new Date();
    }

    public void compareClockJueshi() {
        long start = System.currentTimeMillis();
        if (System.currentTimeMillis() < start) {
            System.out.println(Messages.decode(""));
        } else if (System.currentTimeMillis() == start) {
            System.out.println(Messages.decode(""));
        } else {
            System.out.println(Messages.decode(""));
        }
    }

    public Date getDateK() {
        return new Date();
    }

    public void compareClockKaierteren() {
        long start = System.currentTimeMillis();
        if (System.currentTimeMillis() < start) {
            System.out.println(Messages.decode(""));
        } else if (System.currentTimeMillis() == start) {
            System.out.println(Messages.decode(""));
        } else {
            System.out.println(Messages.decode(""));
        }
    }

    public Date getDateL() {
        return new Date();
    }

    public void throwWrappedLanwang() {
        try {
            throw new Exception(Messages.decode(""));
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    public void throwWrappedLeiting() {
        try {
            throw new Exception(Messages.decode(""));
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    public Date getDateO() {
        return new Date();
    }

    public Date getDateQ() {
        return new Date();
    }

    public void throwWrappedQishi() {
        try {
            throw new Exception(Messages.decode(""));
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    public Date getDateQishiliuren() {
        return new Date();
    }

    public Date getDateR() {
        return new Date();
    }

    public Date getDateS() {
        return new Date();
    }

    public void compareClockTaiyang() {
        long start = System.currentTimeMillis();
        if (System.currentTimeMillis() < start) {
            System.out.println(Messages.decode(""));
        } else if (System.currentTimeMillis() == start) {
            System.out.println(Messages.decode(""));
        } else {
            System.out.println(Messages.decode(""));
        }
    }

    public Date getDateTihu() {
        return new Date();
    }

    public void throwWrappedXiaoniu() {
        try {
            throw new Exception(Messages.decode(""));
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    public void compareClockYongshi() {
        long start = System.currentTimeMillis();
        if (System.currentTimeMillis() < start) {
            System.out.println(Messages.decode(""));
        } else if (System.currentTimeMillis() == start) {
            System.out.println(Messages.decode(""));
        } else {
            System.out.println(Messages.decode(""));
        }
    }

    public void spinGongniu() {
        for (int i = 0; i < 10; i++) {}
    }

    public void spinHuojian() {
        for (int i = 0; i < 10; i++) {}
    }

    public void spinHuren() {
        for (int i = 0; i < 10; i++) {}
    }

    public void spinI() {
        for (int i = 0; i < 10; i++) {}
    }

    public void spinM() {
        for (int i = 0; i < 10; i++) {}
    }

    public void spinMachi() {
        for (int i = 0; i < 10; i++) {}
    }

    public void spinMenglong() {
        for (int i = 0; i < 10; i++) {}
    }

    public void spinN() {
        for (int i = 0; i < 10; i++) {}
    }

    public void spinP() {
        for (int i = 0; i < 10; i++) {}
    }
}
