package app.user

object UserResultMapper : (UserClient.Result) -> UserRepository.Result {
    override fun invoke(clientResult: UserClient.Result): UserRepository.Result =
        when (clientResult) {
            is UserClient.Result.Success -> {
                // Success(null), from a missing document, maps to Error, so callers can't tell it
                // from Failure.
                when (val user = clientResult.user) {
                    null -> UserRepository.Result.Error
                    else -> UserRepository.Result.Success(user)
                }
            }

            UserClient.Result.Failure -> UserRepository.Result.Error
        }
}
