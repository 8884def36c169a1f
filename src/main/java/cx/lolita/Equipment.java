package cx.lolita;

import robocode.AdvancedRobot;

/**
 * A part of the robot: it reads the board and works the robot through the operator.
 */
public class Equipment {
    protected InfoBoard board;
    protected AdvancedOperator operator;
    protected AdvancedRobot robot;

    public Equipment(InfoBoard board) {
        this.board = board;
        // The board must already hold its operator, and the operator its robot.
        operator = board.getOperator();
        robot = operator.getRobot();
    }
}
