import java.util.Scanner;

public class Main {

    public static void main(String[] args) {
        char[] board = "         ".toCharArray();
        Scanner in = new Scanner(System.in);
        for (int turn = 0; turn < 9; turn++) {
            int cell = turn % 2 == 0 ? in.nextInt() : new String(board).indexOf(' ');
            board[cell] = turn % 2 == 0 ? 'X' : 'O';
            System.out.println(new String(board, 0, 3) + "\n" + new String(board, 3, 3) + "\n" + new String(board, 6, 3));
        }
    }
}
